/*
 * Publishes the given presence status through the SIP provider, along with the note saved under
 * presence_note, or an empty note when none is saved.
 */
package com.elvalio.itelmobiledialer.service;

final class SendStatusTask implements Runnable {
	final DialerService service;
	final String status;

	SendStatusTask(DialerService service, String status) {
		this.service = service;
		this.status = status;
	}

	public void run() {
		service.sipProvider.publishPresence(status, service.prefs.getString("presence_note", ""));
	}
}
