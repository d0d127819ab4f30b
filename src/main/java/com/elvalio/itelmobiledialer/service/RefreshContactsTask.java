package com.elvalio.itelmobiledialer.service;

final class RefreshContactsTask implements Runnable {
	final DialerService service;

	RefreshContactsTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		service.database.refreshContacts();
	}
}
