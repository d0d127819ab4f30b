package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The service's own call-through notice, sent 300 ms before the GSM dial.
final class OutgoingCallReceiver extends BroadcastReceiver {
	final DialerService service;

	OutgoingCallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
