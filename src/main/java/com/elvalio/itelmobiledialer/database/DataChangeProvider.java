package com.elvalio.itelmobiledialer.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

// Owns the authority of CallLogDatabase's change Uris: Android 8+ refuses notifyChange and
// observers on an authority that no provider declares. The data itself is read through CallLogDatabase.
public final class DataChangeProvider extends ContentProvider {
	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return null;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
