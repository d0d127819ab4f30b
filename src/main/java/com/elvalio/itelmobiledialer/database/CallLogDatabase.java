/*
 * A single SQLiteOpenHelper backs every list in the app. Writers change a table through
 * getWritableDatabase and then call changed on that table's Uri. Readers return cursors tied to
 * the same Uri by watch, so a loader holding such a cursor reloads after each write. The private
 * helpers first, intOf and delete carry the scalar lookups and deletions. A contacts row is
 * created the first time a number is seen and is linked to the phone book then. refreshContacts
 * links every row again.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.ChatMessage;

import java.util.Collections;

/**
 * The app's one database: call log, chat messages (group id null for one-to-one, messagetype 0 out,
 * 1 in, 2 group event), chat groups, numbers known to the switch with presence, and the top-up log.
 * Writers notify the table's Uri; cursors for lists watch it, so loaders reload.
 */
public final class CallLogDatabase extends SQLiteOpenHelper {
	/**
	 * Notification keys: changed sends on them, and watch ties cursors to them.
	 */
	public static final Uri CALL_LOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");
	public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer/messages");
	public static final Uri CONTACTS_URI = Uri.parse("content://com.elvalio.itelmobiledialer/contacts");
	public static final Uri TOPUP_URI = Uri.parse("content://com.elvalio.itelmobiledialer/topup");
	/**
	 * Column list shared by the contact queries. Callers append the condition.
	 */
	private static final String CONTACT_COLS = "SELECT _id, number, name, presencestate, presencenote FROM contacts WHERE ";
	private static CallLogDatabase instance;
	private final Context context;

	private CallLogDatabase(Context c) {
		// The file mobiledialer.db at version 1. onCreate builds all five tables on first open.
		super(c, "mobiledialer.db", null, 1);
		context = c;
	}

	// close() leaves the helper usable: the next query reopens the file.
	public static synchronized CallLogDatabase getInstance(Context c) {
		// Only the application context is kept, so any caller's context works. A new helper is
		// made only if that context differs from the stored one.
		if (instance == null || instance.context != c.getApplicationContext())
			instance = new CallLogDatabase(c.getApplicationContext());
		return instance;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calllog(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, duration INTEGER NOT NULL DEFAULT 0, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE messages(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, groupid TEXT, deliverystatus INTEGER, callerid TEXT, read INTEGER)");
		db.execSQL("CREATE TABLE chatgroups(groupid TEXT PRIMARY KEY, name TEXT, members TEXT, type INTEGER, membership INTEGER)");
		db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, contactid INTEGER, lookup TEXT, registered INTEGER DEFAULT 0, presencestate INTEGER DEFAULT 0, presencenote TEXT DEFAULT '', pichash TEXT)");
		db.execSQL("CREATE TABLE topup_log(_id INTEGER PRIMARY KEY AUTOINCREMENT, transaction_id TEXT, number TEXT, amount TEXT, status INTEGER, date INTEGER)");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void changed(Uri uri) {
		// Reaches every cursor that watch tied to this Uri, and the observers registered on those
		// cursors.
		context.getContentResolver().notifyChange(uri, null);
	}

	private Cursor watch(Cursor c, Uri uri) {
		c.setNotificationUri(context.getContentResolver(), uri);
		return c;
	}

	private Cursor query(String sql, String... args) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().rawQuery(sql, args);
	}

	// First column of the first row; null when a key is null or there is no row.
	private String first(String sql, String... args) {
		// A null key gives null before any query, since rawQuery binds arguments as strings.
		for (String a : args)
			if (a == null)
				return null;
		Cursor c = query(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private int intOf(String sql, String... args) {
		String v = first(sql, args);
		// A missing row or a null value gives 0. For example, getGroupStatus gives 1 only when the
		// group row exists.
		return v == null ? 0 : Integer.parseInt(v);
	}

	private void delete(String table, Uri uri, String where, String... args) {
		getWritableDatabase().delete(table, where, args);
		// Notifies even when no row matched.
		changed(uri);
	}

	// Call log: type 0 out, 1 in, 2 missed, 3 call-through.
	public void insertCallLog(String number, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("type", type);
		v.put("date", date);
		v.put("duration", duration);
		getWritableDatabase().insert("calllog", null, v);
		changed(CALL_LOG_URI);
	}

	public Cursor getCallLogs(int limit) {
		// The limit is bound as text, such as "150", which SQLite takes as an integer. Rows with
		// the same date put the later insert first.
		return watch(query("SELECT _id, number, duration, type, date FROM calllog ORDER BY date DESC, _id DESC LIMIT ?", "" + limit), CALL_LOG_URI);
	}

	public void deleteCallLogs(String ids) {
		String[] a = ids.split(",");
		// For "3,7,9" the condition becomes _id IN (?,?,?) with the three strings bound.
		delete("calllog", CALL_LOG_URI, "_id IN (" + TextUtils.join(",", Collections.nCopies(a.length, "?")) + ")", a);
	}

	public void deleteAllCallLogs() {
		// A null condition deletes every row.
		delete("calllog", CALL_LOG_URI, null);
	}

	public void deleteAllCallLogEntries() {
		deleteAllCallLogs();
	}

	// Messages
	private void message(ChatMessage m, String groupId) {
		ContentValues v = new ContentValues();
		v.put("number", m.number);
		v.put("messagecontent", m.content);
		v.put("messagetype", m.direction);
		v.put("date", m.timestamp);
		v.put("groupid", groupId);
		v.put("deliverystatus", m.status);
		v.put("callerid", m.callId);
		v.put("read", m.read);
		getWritableDatabase().insert("messages", null, v);
		changed(MESSAGES_URI);
	}

	public void insertMessage(ChatMessage m) {
		message(m, null);
	}

	public void insertGroupMessage(ChatMessage m) {
		message(m, m.groupId);
	}

	public void addGroupEvent(String callId, String groupId, String text) {
		ChatMessage m = new ChatMessage();
		m.number = "";
		m.content = text;
		m.direction = 2;
		m.timestamp = System.currentTimeMillis();
		m.status = 200;
		m.read = 1;
		m.callId = callId;
		message(m, groupId);
	}

	public void updateMessageStatus(String callId, int status) {
		ContentValues v = new ContentValues();
		v.put("deliverystatus", status);
		// Every message with this call id gets the status.
		getWritableDatabase().update("messages", v, "callerid=?", new String[] {callId});
		changed(MESSAGES_URI);
	}

	// Outgoing one-to-one messages still pending (-1), oldest first, for resending.
	public Cursor getFailedMessages(String number) {
		return query("SELECT * FROM messages WHERE groupid IS NULL AND number=? AND messagetype=0 AND deliverystatus=-1 ORDER BY date", number);
	}

	// The newest `limit` messages, oldest first.
	private Cursor messages(String where, String key, int limit) {
		// where must end in a column name so "=?" completes it. The inner query keeps the newest
		// rows and the outer puts them in reading order: with limit 20 and 30 messages, the 20
		// latest come back oldest first.
		return watch(query("SELECT * FROM (SELECT * FROM messages WHERE " + where + "=? ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id", key, "" + limit), MESSAGES_URI);
	}

	public Cursor getMessages(String number, int limit) {
		return messages("groupid IS NULL AND number", number, limit);
	}

	public Cursor getGroupMessages(String groupId, int limit) {
		return messages("groupid", groupId, limit);
	}

	// Latest message of each conversation, newest first.
	public Cursor getHistory(int limit) {
		// Each conversation is keyed by 'g' plus the group id, or by number when groupid is NULL,
		// because 'g' || NULL is NULL. The prefix keeps a group id apart from a number. The
		// highest _id is taken as the latest message.
		return watch(query("SELECT * FROM messages WHERE _id IN (SELECT MAX(_id) FROM messages GROUP BY IFNULL('g' || groupid, number)) ORDER BY date DESC LIMIT ?", "" + limit), MESSAGES_URI);
	}

	private void markRead(String where, String key) {
		ContentValues v = new ContentValues();
		v.put("read", 1);
		// read=0 limits the update to unread rows, so nothing is notified when all were already
		// read.
		if (getWritableDatabase().update("messages", v, where + "=? AND read=0", new String[] {key}) > 0)
			changed(MESSAGES_URI);
	}

	public void markMessagesRead(String number) {
		markRead("groupid IS NULL AND number", number);
	}

	public void markGroupMessagesRead(String groupId) {
		markRead("groupid", groupId);
	}

	public int getUnreadMessageCount(String number) {
		return intOf("SELECT COUNT(*) FROM messages WHERE groupid IS NULL AND number=? AND read=0", number);
	}

	public int getUnreadGroupMessageCount(String groupId) {
		return intOf("SELECT COUNT(*) FROM messages WHERE groupid=? AND read=0", groupId);
	}

	public void deleteMessage(String number, long id) {
		delete("messages", MESSAGES_URI, "groupid IS NULL AND number=? AND _id=?", number, "" + id);
	}

	public void deleteGroupMessage(String groupId, long id) {
		delete("messages", MESSAGES_URI, "groupid=? AND _id=?", groupId, "" + id);
	}

	public void deleteConversation(String number) {
		delete("messages", MESSAGES_URI, "groupid IS NULL AND number=?", number);
	}

	public void deleteGroupConversation(String groupId) {
		delete("messages", MESSAGES_URI, "groupid=?", groupId);
	}

	// Groups: members joined by ';'; membership 1 while this user is in the group.
	public boolean groupExists(String id) {
		// True whenever a chatgroups row exists, whatever its membership.
		return getGroupStatus(id) == 1;
	}

	public void addGroup(String id, String name, String members, int type) {
		// A new group starts with membership 1.
		updateGroup(id, name, members, type, 1);
	}

	public void updateGroup(String id, String name, String members, int type, int membership) {
		ContentValues v = new ContentValues();
		v.put("groupid", id);
		v.put("name", name);
		v.put("members", members);
		v.put("type", type);
		v.put("membership", membership);
		// REPLACE on the groupid key rewrites the whole row, so every column is passed each time.
		// Groups notify the messages Uri so conversation lists reload.
		getWritableDatabase().insertWithOnConflict("chatgroups", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		changed(MESSAGES_URI);
	}

	public String getGroupName(String id) {
		return first("SELECT name FROM chatgroups WHERE groupid=?", id);
	}

	public String[] getGroupMembers(String id) {
		String m = first("SELECT members FROM chatgroups WHERE groupid=?", id);
		// Stored as "a;b;c". An empty or missing value gives no members.
		return m == null || m.length() == 0 ? new String[0] : m.split(";");
	}

	public int getGroupStatus(String id) {
		return intOf("SELECT 1 FROM chatgroups WHERE groupid=?", id);
	}

	public int getMembershipStatus(String id) {
		return intOf("SELECT membership FROM chatgroups WHERE groupid=?", id);
	}

	// Type 0 groups let every member add and remove people.
	public int getAddMembersPermission(String id) {
		// SQLite evaluates the comparison to 1 or 0, and a missing group also gives 0.
		return intOf("SELECT membership=1 AND type=0 FROM chatgroups WHERE groupid=?", id);
	}

	public int getRemovePermission(String id) {
		return getAddMembersPermission(id);
	}

	// Numbers: a new number is linked to its phone-book contact (id, name, lookup key).
	private void contact(String number, ContentValues v) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues k = new ContentValues();
		k.put("number", number);
		// number is UNIQUE, so the insert returns -1 for a known number. Only a number seen for
		// the first time is linked.
		boolean added = db.insertWithOnConflict("contacts", null, k, SQLiteDatabase.CONFLICT_IGNORE) != -1;
		if (added)
			link(db, number);
		// The given columns are then set on new and known rows alike.
		if (v != null)
			db.update("contacts", v, "number=?", new String[] {number});
		// getContacts passes null, so numbers it already knows cause no notification.
		if (added || v != null)
			changed(CONTACTS_URI);
	}

	private void link(SQLiteDatabase db, String number) {
		// The phone book matches the number its own way. The first match gives the contact id,
		// name and lookup key.
		Cursor c = context.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY}, null, null, null);
		ContentValues v = new ContentValues();
		// Cleared first, so a number no longer in the phone book loses its old link.
		v.putNull("contactid");
		v.putNull("name");
		v.putNull("lookup");
		if (c != null) {
			if (c.moveToFirst()) {
				v.put("contactid", c.getLong(0));
				v.put("name", c.getString(1));
				v.put("lookup", c.getString(2));
			}
			c.close();
		}
		db.update("contacts", v, "number=?", new String[] {number});
	}

	// A number the switch reports as a user of the app.
	public void addNumber(String number) {
		ContentValues v = new ContentValues();
		v.put("registered", 1);
		contact(number, v);
	}

	public void refreshContacts() {
		Cursor c = query("SELECT number FROM contacts");
		while (c.moveToNext())
			link(getWritableDatabase(), c.getString(0));
		c.close();
		changed(CONTACTS_URI);
	}

	// Presence state 1 online, 2 busy, 3 away, 4 offline; 0 unknown.
	public void updateContactStatus(String number, int state, String note) {
		ContentValues v = new ContentValues();
		v.put("presencestate", state);
		v.put("presencenote", note);
		contact(number, v);
	}

	// Presence is only valid while the service runs.
	public void clearCache() {
		ContentValues v = new ContentValues();
		v.put("presencestate", 0);
		// Every number goes back to 0, unknown. The notes are kept.
		getWritableDatabase().update("contacts", v, null, null);
		changed(CONTACTS_URI);
	}

	public String getProfilePicHash(String number) {
		return first("SELECT pichash FROM contacts WHERE number=?", number);
	}

	public void setProfilePicHash(String number, String hash) {
		ContentValues v = new ContentValues();
		v.put("pichash", hash);
		contact(number, v);
	}

	public int getRegistrationState(String number) {
		return intOf("SELECT registered FROM contacts WHERE number=?", number);
	}

	public int getPresence(String number) {
		return intOf("SELECT presencestate FROM contacts WHERE number=?", number);
	}

	public boolean isAppContact(String lookupKey) {
		// lookup holds the phone-book lookup key that link stored.
		return first("SELECT 1 FROM contacts WHERE registered=1 AND lookup=?", lookupKey) != null;
	}

	public String normalizeNumber(String number) {
		// Removes whitespace, parentheses, dots, slashes and hyphens: "(12) 34-56" becomes
		// "123456".
		return number == null ? null : number.replaceAll("[\\s()./-]", "");
	}

	// Rows _id, number, name, presencestate, presencenote of the app's users.
	public Cursor getAppContacts() {
		// Ordered by phone-book name, or by number when there is none, ignoring case.
		return watch(query(CONTACT_COLS + "registered=1 ORDER BY IFNULL(name, number) COLLATE NOCASE"), CONTACTS_URI);
	}

	// The same rows for the given numbers, adding the ones not known yet.
	public Cursor getContacts(String[] numbers) {
		// Each number is inserted and linked before the read, so every requested number has a row.
		for (String n : numbers)
			contact(n, null);
		return watch(query(CONTACT_COLS + "number IN (" + TextUtils.join(",", Collections.nCopies(numbers.length, "?")) + ") ORDER BY IFNULL(name, number) COLLATE NOCASE", numbers), CONTACTS_URI);
	}

	// Presence of numbers found in the phone book, _id being the phone-book contact id.
	public Cursor getPresenceCursor() {
		// _id becomes the phone-book contact id, so rows can be matched to contacts. Numbers never
		// linked are left out.
		return watch(query("SELECT contactid AS _id, number, presencestate, presencenote FROM contacts WHERE contactid IS NOT NULL"), CONTACTS_URI);
	}

	// Top-up log: status 1 ok, 0 failed, any other value pending.
	public void insertTopUpLog(String transactionId, String number, String amount, int status) {
		ContentValues v = new ContentValues();
		v.put("transaction_id", transactionId);
		v.put("number", number);
		v.put("amount", amount);
		v.put("status", status);
		// date is the insert time in milliseconds.
		v.put("date", System.currentTimeMillis());
		getWritableDatabase().insert("topup_log", null, v);
		changed(TOPUP_URI);
	}

	public Cursor getTopUpLog() {
		return watch(query("SELECT * FROM topup_log ORDER BY date DESC"), TOPUP_URI);
	}

	public String[] getPendingTopUpIds() {
		// Any status other than 0 and 1 counts as pending.
		Cursor c = query("SELECT transaction_id FROM topup_log WHERE status NOT IN (0, 1)");
		String[] ids = new String[c.getCount()];
		while (c.moveToNext())
			ids[c.getPosition()] = c.getString(0);
		c.close();
		return ids;
	}

	public void updateTopUpStatus(String transactionId, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		// Every row with this transaction id gets the new status.
		getWritableDatabase().update("topup_log", v, "transaction_id=?", new String[] {transactionId});
		changed(TOPUP_URI);
	}
}
