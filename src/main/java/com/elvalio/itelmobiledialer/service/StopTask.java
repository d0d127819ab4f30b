package com.elvalio.itelmobiledialer.service;

// The network is gone: registration stops until StartTask sees it again.
final class StopTask implements Runnable {
	final DialerService service;

	StopTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		DialerService.networkReady = false;
		DialerService.registered = false;
		if (service.sipProvider != null)
			service.sipProvider.stopRegistration();
		service.updateRegistrationImage(false);
		service.updateDisplayStatus(service.getStatusText(2));
	}
}
