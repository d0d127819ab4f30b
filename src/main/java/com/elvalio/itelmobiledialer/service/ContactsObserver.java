/*
 * Refreshes the service's contacts on every change notification; with a null handler, onChange is
 * called on a binder thread.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;

final class ContactsObserver extends ContentObserver {
	final DialerService service;

	ContactsObserver(DialerService service) {
		super(null);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		service.refreshContacts();
	}
}
