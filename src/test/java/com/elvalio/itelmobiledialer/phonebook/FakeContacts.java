/*
 * A contacts provider backed by an in-memory SQLite database that answers the URIs the phone book
 * queries: name filter, a contact by id, phone rows, phone lookup and photos. add() puts in a
 * contact and its number, and query() picks a table and a filter from the URI's path segments.
 * Both query() cursors and update() use the contacts authority URI, so an update refreshes open
 * cursors.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

// The contacts provider as the phone book reads it: contacts (filter, by id), phone numbers, phone lookup, photos.
public class FakeContacts extends ContentProvider {
	SQLiteDatabase db;

	public boolean onCreate() {
		// With a null path the database is in memory, so each provider instance starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_id INTEGER, photo_uri TEXT, photo BLOB, starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE phones(contact_id INTEGER, data1 TEXT)");
		// phone_lookup pairs each phone row with its contact, exposing data1 as number.
		db.execSQL("CREATE VIEW phone_lookup AS SELECT c._id, display_name, lookup, data1 AS number FROM contacts c JOIN phones ON contact_id=c._id");
		return true;
	}

	void add(String name, String number) {
		db.execSQL("INSERT INTO contacts(display_name, lookup) VALUES(?, ?)", new Object[] { name, "key-" + name });
		// MAX(_id) ties the number to the contact just inserted, which holds because the two
		// inserts run back to back.
		db.execSQL("INSERT INTO phones SELECT MAX(_id), ? FROM contacts", new Object[] { number });
	}

	/**
	 * Routing by path segments: contacts/filter/An (3 segments) matches names starting with "An";
	 * phone_lookup/555-12 compares numbers with spaces and dashes stripped on both sides;
	 * contacts/5 selects _id 5; contacts/5/photo returns that contact's photo as data15; data/...
	 * reads the phones table.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> s = uri.getPathSegments();
		if (s.get(s.size() - 1).equals("photo"))
			return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id=?", new String[] { s.get(1) });
		SQLiteQueryBuilder q = new SQLiteQueryBuilder();
		q.setTables(s.get(0).equals("data") ? "phones" : s.get(0));
		// The last segment is quoted and escaped; for phone lookup, spaces and dashes are then
		// removed from the quoted literal as well.
		String key = DatabaseUtils.sqlEscapeString(s.get(s.size() - 1));
		if (s.size() == 3)
			q.appendWhere("display_name LIKE " + DatabaseUtils.sqlEscapeString(s.get(2) + "%"));
		else if (s.get(0).equals("phone_lookup"))
			q.appendWhere("replace(replace(number, ' ', ''), '-', '')=" + key.replaceAll("[ -]", ""));
		else if (s.size() == 2 && s.get(0).equals("contacts"))
			q.appendWhere("_id=" + key);
		Cursor c = q.query(db, projection, selection, args, null, null, sort);
		// Cursors watch the whole contacts authority, so the notifyChange in update() reaches
		// every open query.
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Applies to the contacts table whatever the URI, using only the given selection.
		int n = db.update("contacts", values, selection, args);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return n;
	}

	public String getType(Uri uri) { return null; }

	public Uri insert(Uri uri, ContentValues values) { return null; }

	public int delete(Uri uri, String selection, String[] args) { return 0; }
}
