package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

// Rows of the call type in the fragment's "type" argument, newest first, 50 more per load.
final class CallLogListCursorLoader extends android.support.v4.content.a {
	final CallLogListFragment fragment;
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	CallLogListCursorLoader(CallLogListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	public Object loadInBackground() {
		Cursor c = CallLogDatabase.getInstance(getContext()).getReadableDatabase().rawQuery(
				"SELECT _id, number, duration, type, date FROM calllog WHERE type=? ORDER BY date DESC, _id DESC LIMIT ?",
				new String[] { fragment.h().getString("type"), "" + fragment.loadCount * 50 });
		c.setNotificationUri(getContext().getContentResolver(), CallLogDatabase.CALL_LOG_URI);
		fragment.rowCount = c.getCount();
		c.registerContentObserver(observer);
		return fragment.cursor = c;
	}
}
