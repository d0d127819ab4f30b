/*
 * Runs when the screen comes back on: cancels the pending pause alarm, then registers again if
 * SIPProvider says it is not registered.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class ResumeTask implements Runnable {
	final DialerService service;

	ResumeTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		service.alarmManager.cancel(service.pauseIntent);
		if (!SIPProvider.registered)
			service.startRegistration();
	}
}
