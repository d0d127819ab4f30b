/*
 * A thread that places an outgoing SIP call to its number, so call setup runs off the caller's
 * thread.
 */
package com.elvalio.itelmobiledialer.service;

final class OutgoingCallThread extends Thread {
	final DialerService service;
	final String number;

	OutgoingCallThread(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	@Override
	public void run() {
		service.sipProvider.call(number);
	}
}
