package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The details screen shows nothing the dialpad status updates.
final class DialpadIntentReceiver extends BroadcastReceiver {
	DialpadIntentReceiver(ShowDetailsActivity activity) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
