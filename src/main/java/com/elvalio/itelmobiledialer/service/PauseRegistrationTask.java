/*
 * Runnable that hands its service to DialerService.pauseRegistration, so the pause can be posted
 * to a handler.
 */
package com.elvalio.itelmobiledialer.service;

final class PauseRegistrationTask implements Runnable {
	final DialerService service;

	PauseRegistrationTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		DialerService.pauseRegistration(service);
	}
}
