/*
 * Looks up contact data through the ContactsContract providers: display names, photo URIs and
 * bitmaps, the starred flag, and phone numbers. Most single-value lookups go through first, which
 * reads one column of the first matching row and closes its cursor. Number-based lookups use
 * PhoneLookup's filter URI, so a number matches however it was written. Photo methods return a
 * decoded Bitmap, or null when the contact has no photo.
 */
package com.elvalio.itelmobiledialer.util;

import java.io.InputStream;
import java.util.ArrayList;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;

public final class ContactLookup
{
	// First column of the first row, or null when there is none.
	private static String first(Context context, Uri uri, String column, String selection, String arg)
	{
		Cursor c = context.getContentResolver().query(uri, new String[] { column }, selection,
				arg == null ? null : new String[] { arg }, null);
		if (c == null)
			return null;
		try {
			// An empty result gives null, just like a null cursor.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static String byNumber(Context context, String number, String column)
	{
		// The number is URI-encoded so that characters such as "+" or "#" survive inside the path
		// segment.
		return first(context, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), column, null, null);
	}

	private static Uri uri(String s)
	{
		return s == null ? null : Uri.parse(s);
	}

	private static Bitmap photo(Context context, Uri contact, boolean large)
	{
		InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(), contact, large);
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	public static String getContactName(Context context, String number)
	{
		return byNumber(context, number, PhoneLookup.DISPLAY_NAME);
	}

	public static String getDisplayName(Context context, String number)
	{
		return getContactName(context, number);
	}

	public static Uri getContactPhotoUri(Context context, String number)
	{
		// Gives null when the number matches no contact or the contact has no photo URI.
		return uri(byNumber(context, number, PhoneLookup.PHOTO_URI));
	}

	public static Bitmap getContactPhoto(Context context, String number)
	{
		String id = byNumber(context, number, PhoneLookup._ID);
		// The PhoneLookup _ID is a contact id, so it can be appended to Contacts.CONTENT_URI. The
		// thumbnail is requested here (large = false).
		return id == null ? null : photo(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(id)), false);
	}

	public static Bitmap getContactPhoto(Context context, long contactId)
	{
		// Asks for the high-resolution photo where the provider has one; getContactPhotoCompat
		// asks for the thumbnail of the same contact.
		return photo(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), true);
	}

	public static Bitmap getContactPhotoCompat(Context context, long contactId)
	{
		return photo(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), false);
	}

	public static Bitmap getContactPhotoByLookup(Context context, String lookupKey)
	{
		return photo(context, Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey), false);
	}

	public static Uri getPhotoUri(Context context, long contactId)
	{
		return uri(first(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), Contacts.PHOTO_URI, null, null));
	}

	public static Uri getOwnerPhotoUri(Context context)
	{
		return uri(first(context, Profile.CONTENT_URI, Profile.PHOTO_URI, null, null));
	}

	public static boolean isFavourite(Context context, String contactId)
	{
		// STARRED is stored as "1" for favourites, so "0", no row and a null cursor all give
		// false.
		return "1".equals(first(context, Contacts.CONTENT_URI, Contacts.STARRED, Contacts._ID + "=?", contactId));
	}

	public static ArrayList<String> getPhoneNumbers(Context context, String contactId)
	{
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (c != null) {
			while (c.moveToNext())
				numbers.add(c.getString(0));
			c.close();
		}
		return numbers;
	}
}
