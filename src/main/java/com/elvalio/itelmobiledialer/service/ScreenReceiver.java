/*
 * Turns screen broadcasts into work on the service handler: screen-off posts the pause task, and
 * any other action it receives posts the resume task.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {
	final DialerService service;

	ScreenReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.serviceHandler.post(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) ? service.pauseTask : service.resumeTask);
	}
}
