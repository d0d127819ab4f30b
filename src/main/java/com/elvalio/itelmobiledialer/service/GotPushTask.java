/*
 * Runs after a push arrives and starts registration only when SIPProvider reports it is not
 * registered.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

final class GotPushTask implements Runnable {
	final DialerService service;

	GotPushTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		if (!SIPProvider.registered)
			service.startRegistration();
	}
}
