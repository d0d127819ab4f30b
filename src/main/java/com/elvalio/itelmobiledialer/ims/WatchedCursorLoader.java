package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.database.Cursor;

// A cursor loader that loads again when the database reports a change of the cursor's rows.
abstract class WatchedCursorLoader extends AsyncTaskLoader {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	WatchedCursorLoader(Context context) {
		super(context);
	}

	abstract Cursor query();

	@Override
	public Object loadInBackground() {
		Cursor c = query();
		c.getCount();
		c.registerContentObserver(observer);
		return c;
	}
}
