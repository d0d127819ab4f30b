/*
 * Flattens cursor rows and day headers into one list for a ListView; subclasses supply the views.
 * setCursor must run whenever the cursor changes, because getCount, getItemViewType and getItem
 * all rely on the two maps it builds. getItem moves the shared cursor and returns that same
 * cursor, so a row must be read before the next call.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cursor rows with a header before each new day. positionOffsets holds, per row position, the
 * number of headers before it; headers holds the header text per position.
 */
abstract class SectionedCursorAdapter extends BaseAdapter {

	Cursor cursor;
	final SparseIntArray positionOffsets = new SparseIntArray();
	final SparseArray<String> headers = new SparseArray<String>();
	private final String headerPattern;

	SectionedCursorAdapter(Cursor c, String headerPattern) {
		cursor = c;
		this.headerPattern = headerPattern;
	}

	void setCursor(Cursor c, String dateColumn) {
		cursor = c;
		positionOffsets.clear();
		headers.clear();
		SimpleDateFormat format = new SimpleDateFormat(headerPattern);
		String day = null;
		// Example: rows 0 and 1 are on day A and row 2 is on day B. This gives headers at
		// positions 0 and 3, and offsets 1 at position 1, 1 at position 2 and 2 at position 4.
		// getCount is then 3 + 2 = 5, and position 4 maps to cursor row 2.
		for (int row = 0; c.moveToPosition(row); row++) {
			String rowDay = format.format(new Date(c.getLong(c.getColumnIndex(dateColumn))));
			if (!rowDay.equals(day))
				headers.put(row + headers.size(), day = rowDay);
			positionOffsets.put(row + headers.size(), headers.size());
		}
	}

	public int getCount() {
		return cursor == null ? 0 : cursor.getCount() + headers.size();
	}

	public int getItemViewType(int position) {
		return headers.indexOfKey(position) >= 0 ? 1 : 0;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public Object getItem(int position) {
		if (getItemViewType(position) == 1)
			return headers.get(position);
		cursor.moveToPosition(position - positionOffsets.get(position));
		return cursor;
	}

	public long getItemId(int position) {
		return position;
	}
}
