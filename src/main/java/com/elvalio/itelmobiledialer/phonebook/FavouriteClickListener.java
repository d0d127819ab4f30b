/*
 * Holds the star toggle shared by both details screens, plus the click handler for the fragment
 * version.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactLookup;

// Flips the contact's star; the blank two-pane details have no contact.
final class FavouriteClickListener implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	FavouriteClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	static void toggle(Context context, long contactId) {
		ContentValues v = new ContentValues();
		// The current state is read first and its opposite written: a starred contact gets 0, any
		// other gets 1.
		v.put(Contacts.STARRED, ContactLookup.isFavourite(context, "" + contactId) ? 0 : 1);
		// The row is matched by _id passed as a string selection argument; the updated row count
		// is not checked.
		context.getContentResolver().update(Contacts.CONTENT_URI, v, Contacts._ID + "=?", new String[] { "" + contactId });
	}

	public void onClick(View v) {
		if (fragment.contactId == null)
			return;
		toggle(fragment.getActivity(), fragment.contactId);
		// The refresh runs after the write, so it reads the new state.
		fragment.updateFavouriteState();
	}
}
