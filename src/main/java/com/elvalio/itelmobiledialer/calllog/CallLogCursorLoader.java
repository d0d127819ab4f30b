/*
 * Background query for CallLogFragment. It reads loadCount times pageSize of the newest call-log
 * rows and hands the cursor and its row count back to the fragment.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

// Newest first, 50 more rows per load; reloads when the table changes.
final class CallLogCursorLoader extends AsyncTaskLoader {
	final CallLogFragment fragment;
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	CallLogCursorLoader(CallLogFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	public Object loadInBackground() {
		// The limit grows with each load: with a pageSize of 50, the third load asks for 150 rows.
		Cursor c = CallLogDatabase.getInstance(getContext()).getCallLogs(fragment.loadCount * fragment.pageSize);
		// Written into the fragment from the loader's background thread. The adapter compares row
		// positions with it to ask for more.
		fragment.rowCount = c.getCount();
		// getCallLogs ties the cursor to CALL_LOG_URI, so an insert or delete there forces a new
		// load through this observer.
		c.registerContentObserver(observer);
		return fragment.cursor = c;
	}
}
