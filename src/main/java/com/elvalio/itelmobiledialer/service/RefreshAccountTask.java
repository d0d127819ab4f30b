/*
 * Runnable that calls DialerService.resetBalance for its service, so the reset can be posted.
 */
package com.elvalio.itelmobiledialer.service;

final class RefreshAccountTask implements Runnable {
	final DialerService service;

	RefreshAccountTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		DialerService.resetBalance(service);
	}
}
