/*
 * Loads starred contacts sorted by display name, with the _id, display name and lookup key
 * columns; the fragment argument is not stored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.support.v4.content.CursorLoader;
import android.provider.ContactsContract.Contacts;

final class FavoriteLoader extends CursorLoader {
	FavoriteLoader(FavoriteFragment fragment, Context context) {
		super(context, Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY },
				Contacts.STARRED + "=1", null, Contacts.DISPLAY_NAME);
	}
}
