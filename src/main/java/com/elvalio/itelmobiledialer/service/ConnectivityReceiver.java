/*
 * On each connectivity broadcast, posts the service's start task when a network is available and
 * its stop task otherwise, so both run on the service handler's thread.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.util.CallDurationFormatter;

final class ConnectivityReceiver extends BroadcastReceiver {
	final DialerService service;

	ConnectivityReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.serviceHandler.post(CallDurationFormatter.isNetworkAvailable(service) ? service.startTask : service.stopTask);
	}
}
