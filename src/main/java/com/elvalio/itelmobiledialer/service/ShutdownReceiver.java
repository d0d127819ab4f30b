/*
 * On any broadcast it receives, posts a new PauseRegistrationTask to the service handler, so
 * pausing registration runs on that handler's thread.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {
	final DialerService service;

	ShutdownReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.serviceHandler.post(new PauseRegistrationTask(service));
	}
}
