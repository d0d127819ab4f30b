package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// GSM dials of other apps, and the service's own call-through dial, go through unchanged.
final class CallReceiver extends BroadcastReceiver {
	final DialerService service;

	CallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
