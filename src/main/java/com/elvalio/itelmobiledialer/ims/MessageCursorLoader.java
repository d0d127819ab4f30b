/*
 * Loader query for the open chat, chosen by SendMessageActivity's static group id and number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

// The newest currentLoad pages of 50 messages of the open chat, oldest first; opening marks them
// read.
final class MessageCursorLoader extends WatchedCursorLoader {
	final SendMessageActivity owner;

	MessageCursorLoader(Context context, SendMessageActivity owner) {
		super(context);
		this.owner = owner;
	}

	Cursor query() {
		CallLogDatabase db = owner.callLogDb;
		// String.valueOf turns a null number into the text "null" rather than failing.
		String groupId = SendMessageActivity.groupId, number = String.valueOf(SendMessageActivity.number);
		Cursor c;
		if (groupId == null) {
			db.markMessagesRead(number);
			// The limit is pages times page size, so 3 pages of 50 ask for 150 rows.
			c = db.getMessages(number, owner.currentLoad * owner.pageSize);
		} else {
			db.markGroupMessagesRead(groupId);
			c = db.getGroupMessages(groupId, owner.currentLoad * owner.pageSize);
		}
		// The row count is stored on the owner for its paging logic.
		owner.loadedCount = c.getCount();
		return c;
	}
}
