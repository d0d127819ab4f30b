/*
 * Builds a bare ListView over the app-contacts cursor from the call-log database, mapping name,
 * presence state and note to the row's views. setViewValue overrides two of these bindings, and
 * the cursor is released when the view is destroyed.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// The numbers the switch reports as app users, with presence and status note; refreshed as the service stores changes.
public final class SubscribedNumbersFragment extends Fragment implements SimpleCursorAdapter.ViewBinder {
	private SimpleCursorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		Context c = inflater.getContext();
		ListView list = new ListView(c);
		// The cursor is queried on the calling thread while the view is built; FLAG_AUTO_REQUERY
		// makes the adapter requery when the cursor's content changes.
		adapter = new SimpleCursorAdapter(c, R.layout.phonebook_subscribed_row, CallLogDatabase.getInstance(c).getAppContacts(),
				new String[] { "name", "presencestate", "presencenote" }, new int[] { R.id.tvName, R.id.presence, R.id.status },
				CursorAdapter.FLAG_AUTO_REQUERY);
		adapter.setViewBinder(this);
		list.setAdapter(adapter);
		return list;
	}

	// A number without a phone-book name shows the number.
	public boolean setViewValue(View v, Cursor c, int column) {
		// The presence column holds an int state, mapped through the same icon table as the
		// contacts list.
		if (v.getId() == R.id.presence)
			((ImageView) v).setImageResource(ContactsAdapter.presenceIcon(c.getInt(column)));
		else if (v.getId() == R.id.tvName && c.isNull(column))
			((TextView) v).setText(c.getString(c.getColumnIndex("number")));
		else
			return false;
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// changeCursor(null) closes the old cursor; the next onCreateView builds a new adapter
		// with a fresh one.
		adapter.changeCursor(null);
	}
}
