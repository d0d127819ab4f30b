/*
 * Runs when the screen goes off: schedules the registration pause, then records when this pause
 * happened.
 */
package com.elvalio.itelmobiledialer.service;

final class PauseTask implements Runnable {
	final DialerService service;

	PauseTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		service.schedulePauseRegistration();
		service.lastPauseTime = System.currentTimeMillis();
	}
}
