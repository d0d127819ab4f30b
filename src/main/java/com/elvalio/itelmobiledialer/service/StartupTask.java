/*
 * A Runnable built from the service whose run method returns at once.
 */
package com.elvalio.itelmobiledialer.service;

final class StartupTask implements Runnable {
	StartupTask(DialerService service) {
	}

	public void run() {
	}
}
