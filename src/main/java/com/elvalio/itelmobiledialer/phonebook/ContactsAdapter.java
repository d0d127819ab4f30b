/*
 * Binds each row of a contacts cursor into a reused row view. newView creates a holder and stores
 * it as the view's tag, bindView fills it and records the position and details, and onClick reads
 * them back to check the row and pass the details to the fragment's listener. Photos load once per
 * lookup key into a map kept for the adapter's life, and presence comes from the fragment's shared
 * presenceMap, read under its lock. The adapter starts with a null cursor, so rows appear only
 * after a cursor is swapped in.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.database.PresenceInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.HashMap;

// Contact rows with a letter header on the first row of each initial, photo, free-call mark and presence.
final class ContactsAdapter extends CursorAdapter implements View.OnClickListener {
	final ContactListFragment fragment;
	/**
	 * The map is keyed by lookup key and also stores null results, so a contact without a photo is
	 * queried only once; entries are never removed.
	 */
	private final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	ContactsAdapter(ContactListFragment fragment) {
		super(fragment.getActivity(), null, true);
		this.fragment = fragment;
	}

	static String initial(Cursor c) {
		String name = c.getString(c.getColumnIndex("display_name"));
		// A null or empty name gives "#"; otherwise the first UTF-16 char is upper-cased, for
		// example "bob" gives "B".
		return name == null || name.length() == 0 ? "#" : name.substring(0, 1).toUpperCase();
	}

	// 1 online, 2 busy, 3 away, anything else offline.
	static int presenceIcon(int state) {
		return state == 1 ? android.R.drawable.presence_online : state == 2 ? android.R.drawable.presence_busy
				: state == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactRowHolder row = (ContactRowHolder) view.getTag();
		String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		int pos = cursor.getPosition();
		row.nameView.setText(cursor.getString(cursor.getColumnIndex("display_name")));

		String letter = initial(cursor);
		// Looks back one row: the header shows when there is no previous row or the previous
		// initial differs, so rows Anna, Ben, Bob put headers on Anna and Ben only.
		boolean first = !cursor.moveToPrevious() || !initial(cursor).equals(letter);
		// moveToPrevious moved the shared cursor, so it must be restored here before any further
		// column is read or later rows would bind the wrong data.
		cursor.moveToPosition(pos);
		TextView header = (TextView) view.findViewById(R.id.header);
		header.setText(letter);
		header.setVisibility(first ? View.VISIBLE : View.GONE);

		// containsKey is needed because stored values may be null, and get alone could not tell
		// "no photo" from "not yet looked up".
		if (!bitmapCache.containsKey(lookupKey))
			bitmapCache.put(lookupKey, ContactLookup.getContactPhotoByLookup(context, lookupKey));
		Bitmap photo = bitmapCache.get(lookupKey);
		// While the list flings, the placeholder is shown even if a photo is cached; the cached
		// photo is set only on a later bind outside a fling.
		if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && photo != null)
			row.contactImage.setImageBitmap(photo);
		else
			row.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);

		// The mark shows only when free calls are enabled globally and the call-log database
		// reports the lookup key as an app contact.
		row.freeCallIcon.setImageResource(SIPProvider.freeCallEnabled && CallLogDatabase.getInstance(context).isAppContact(lookupKey)
				? R.drawable.ic_phonebook_inaani : R.drawable.ic_phonebook_transparent);

		PresenceInfo presence;
		// The read happens under the map's own lock; the key is the contact _id, boxed to Long.
		synchronized (fragment.presenceMap) {
			presence = (PresenceInfo) fragment.presenceMap.get(id);
		}
		// With no entry the icon is hidden; otherwise presenceIcon maps the stored state.
		row.presenceIcon.setVisibility(presence == null ? View.GONE : View.VISIBLE);
		if (presence != null)
			row.presenceIcon.setImageResource(presenceIcon(presence.presenceState));

		row.position = pos;
		// Each bind makes a fresh Bundle because the view is recycled across rows; "name", "_id"
		// and "lookup" are what showDetails receives.
		row.details = new Bundle();
		row.details.putString("name", cursor.getString(cursor.getColumnIndex("display_name")));
		row.details.putLong("_id", id);
		row.details.putString("lookup", lookupKey);
		view.setOnClickListener(this);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// It is inflated with a null parent, so layout params on the row XML root are not applied.
		View view = fragment.getLayoutInflater(fragment.savedState).inflate(R.layout.phonebook_contact_row, null);
		// From API 11 the drawable with an activated state is used, so a checked row can stay
		// highlighted.
		view.setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.phonebook_list_background_activated : R.drawable.phonebook_list_background);
		ContactRowHolder row = new ContactRowHolder();
		row.nameView = (TextView) view.findViewById(R.id.tvName);
		row.freeCallIcon = (ImageView) view.findViewById(R.id.callfree);
		row.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		row.presenceIcon = (ImageView) view.findViewById(R.id.presence);
		// The tag holds the holder that both bindView and onClick rely on.
		view.setTag(row);
		return view;
	}

	// In two-pane the tapped row stays checked; the details go to the host activity.
	public void onClick(View view) {
		// The tag holds what the last bindView stored, so the position and details match the row
		// now shown.
		ContactRowHolder row = (ContactRowHolder) view.getTag();
		if (((FragmentActivity) fragment.getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
			fragment.contactList.setItemChecked(row.position, true);
		fragment.contactSelectedListener.showDetails(row.details);
	}
}
