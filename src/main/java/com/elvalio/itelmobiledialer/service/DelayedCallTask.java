/*
 * Runnable that launches the stored intent through the service; from a Service context the intent
 * needs FLAG_ACTIVITY_NEW_TASK.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

final class DelayedCallTask implements Runnable {
	final DialerService service;
	final Intent intent;

	DelayedCallTask(DialerService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	public void run() {
		service.startActivity(intent);
	}
}
