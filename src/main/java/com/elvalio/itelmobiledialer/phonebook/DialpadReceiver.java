package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The details show nothing the dialpad status updates.
final class DialpadReceiver extends BroadcastReceiver {
	DialpadReceiver(ShowDetailsFragment fragment) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
