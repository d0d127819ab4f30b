package com.elvalio.itelmobiledialer.service;

// Registers again only after StopTask saw the network go (the sticky connectivity broadcast
// also arrives right after the receiver is registered).
final class StartTask implements Runnable {
	final DialerService service;

	StartTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		if (!DialerService.networkReady) {
			DialerService.networkReady = true;
			service.startRegistration();
		}
	}
}
