package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

// Ends signalling and media after onDestroy, and drops a pending pause alarm that would
// otherwise start the service again.
final class CleanupThread extends Thread {
	final DialerService service;

	CleanupThread(DialerService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.alarmManager.cancel(service.pauseIntent);
		if (service.sipProvider != null) {
			service.sipProvider.stopRegistration();
			service.sipProvider.shutdown();
		}
		service.stopMediaPlayback();
		SIPProvider.registered = false;
	}
}
