/*
 * Turns a URI returned by the contacts picker into one phone number, through a single shared
 * instance. resolveNumber simply forwards to getNumber. The result is null when nothing matches or
 * the query fails.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public final class ContactNumberResolver
{
	private static final ContactNumberResolver instance = new ContactNumberResolver();

	public static ContactNumberResolver getInstance()
	{
		return instance;
	}

	// A picked phone row gives its own number; a picked contact gives its primary number, else
	// its first one.
	public String getNumber(Context context, Uri picked)
	{
		boolean phoneRow = picked.toString().startsWith(Phone.CONTENT_URI.toString());
		// For a contact URI, the last path segment is taken as the contact id. Sorting on
		// IS_SUPER_PRIMARY DESC brings the default number to the first row.
		Cursor c = context.getContentResolver().query(phoneRow ? picked : Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				phoneRow ? null : Phone.CONTACT_ID + "=?", phoneRow ? null : new String[] { picked.getLastPathSegment() },
				phoneRow ? null : Phone.IS_SUPER_PRIMARY + " DESC");
		if (c == null)
			return null;
		String number = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return number;
	}

	public String resolveNumber(Context context, Uri picked)
	{
		return getNumber(context, picked);
	}
}
