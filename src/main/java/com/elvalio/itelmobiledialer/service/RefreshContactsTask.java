package com.elvalio.itelmobiledialer.service;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

final class RefreshContactsTask implements Runnable {
	final DialerService service;

	RefreshContactsTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		service.database.refreshContacts();
		// The switch is asked about every phone-book number; the ones it knows answer with presence.
		Cursor c = service.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, null, null, null);
		while (c != null && c.moveToNext())
			service.requestStatus(service.database.normalizeNumber(c.getString(0)));
		if (c != null)
			c.close();
	}
}
