/*
 * Asks the switch for one number's presence by having the SIP provider send a SUBSCRIBE for it.
 */
package com.elvalio.itelmobiledialer.service;

final class PresenceTask implements Runnable {
	final DialerService service;
	final String number;

	PresenceTask(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	public void run() {
		service.sipProvider.requestPresence(number);
	}
}
