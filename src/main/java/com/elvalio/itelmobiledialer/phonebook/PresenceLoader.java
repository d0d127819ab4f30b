package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

// Presence of the phone book's contacts as the service stored it, reloaded when it changes: _id, number, presencestate, presencenote.
final class PresenceLoader extends AsyncTaskLoader {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	PresenceLoader(ContactListFragment fragment, Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		Cursor c = CallLogDatabase.getInstance(getContext()).getPresenceCursor();
		c.getCount();
		c.registerContentObserver(observer);
		return c;
	}
}
