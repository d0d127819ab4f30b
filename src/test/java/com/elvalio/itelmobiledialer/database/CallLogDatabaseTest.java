/*
 * Exercises the call log database directly: paging and deleting call log rows with change
 * notification, and unread counts and read marking for one-to-one and group chats. It also covers
 * failed outgoing messages, group membership and permissions, and reopening after close.
 */
package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.*;

import android.database.ContentObserver;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLogDatabaseTest {
	private final CallLogDatabase db = CallLogDatabase.getInstance(RuntimeEnvironment.getApplication());

	/**
	 * The content embeds the callId, so rows can be told apart by their text. Direction 1 with
	 * status 200 is used for incoming messages, and direction 0 with status -1 for unacknowledged
	 * outgoing ones.
	 */
	private static ChatMessage message(String number, int direction, int status, int read, String callId) {
		ChatMessage m = new ChatMessage();
		m.number = number;
		m.content = "hi " + callId;
		m.direction = direction;
		m.status = status;
		m.read = read;
		m.callId = callId;
		m.timestamp = System.currentTimeMillis();
		return m;
	}

	/**
	 * Reads every _id in cursor order and closes the cursor.
	 */
	private static long[] ids(Cursor c) {
		long[] ids = new long[c.getCount()];
		while (c.moveToNext())
			ids[c.getPosition()] = c.getLong(c.getColumnIndex("_id"));
		c.close();
		return ids;
	}

	@Test
	public void callLogPagesNewestFirstDeletesListedAndAllAndNotifiesLoaders() {
		for (int i = 1; i <= 5; i++)
			db.insertCallLog("555" + i, i % 4, i * 1000L, 60);
		long[] page = ids(db.getCallLogs(3));
		assertEquals(3, page.length);
		assertTrue(page[0] > page[1] && page[1] > page[2]);

		Cursor watched = db.getCallLogs(50);
		final boolean[] changed = {false};
		watched.registerContentObserver(new ContentObserver(null) {
			public void onChange(boolean self) {
				changed[0] = true;
			}
		});
		// Takes a comma-separated id list; deleting two of five rows leaves three and fires the
		// observer on the open cursor.
		db.deleteCallLogs(page[0] + "," + page[2]);
		assertTrue(changed[0]);
		watched.close();
		assertEquals(3, ids(db.getCallLogs(50)).length);
		// An empty id list deletes nothing.
		db.deleteCallLogs("");
		assertEquals(3, ids(db.getCallLogs(50)).length);
		db.deleteAllCallLogEntries();
		assertEquals(0, ids(db.getCallLogs(50)).length);
	}

	@Test
	public void readMarkingCountsPerConversationAndFailedAreUnacknowledgedOutgoing() {
		// Conversation 100 has one unread incoming message; its outgoing ones are read=1, and the
		// group message is counted separately.
		db.insertMessage(message("100", 1, 200, 0, "in1"));
		db.insertMessage(message("100", 0, -1, 1, "out1"));
		db.insertMessage(message("100", 0, -1, 1, "out2"));
		db.insertMessage(message("200", 1, 200, 0, "in2"));
		ChatMessage group = message("100", 1, 200, 0, "g");
		group.groupId = "g1";
		db.insertGroupMessage(group);
		assertEquals(1, db.getUnreadMessageCount("100"));
		assertEquals(1, db.getUnreadGroupMessageCount("g1"));
		// Marking 100 read touches neither 200 nor group g1.
		db.markMessagesRead("100");
		assertEquals(0, db.getUnreadMessageCount("100"));
		assertEquals(1, db.getUnreadMessageCount("200"));
		assertEquals(1, db.getUnreadGroupMessageCount("g1"));

		// Acknowledging out1 with status 200 leaves out2 as the only failed message.
		db.updateMessageStatus("out1", 200);
		Cursor failed = db.getFailedMessages("100");
		assertEquals(1, failed.getCount());
		failed.moveToFirst();
		assertEquals("out2", failed.getString(failed.getColumnIndex("callerid")));
		assertEquals("hi out2", failed.getString(failed.getColumnIndex("messagecontent")));
		failed.close();
		// The five messages inserted give three history rows.
		assertEquals(3, ids(db.getHistory(50)).length);
	}

	@Test
	public void groupMembershipPermissionsAndEvents() {
		assertFalse(db.groupExists("g2"));
		// Members are passed as one ';'-separated string and read back as three.
		db.addGroup("g2", "Friends", "100;200;300", 0);
		db.addGroupEvent("c1", "g2", "Group has been created");
		assertTrue(db.groupExists("g2"));
		assertEquals("Friends", db.getGroupName("g2"));
		assertEquals(3, db.getGroupMembers("g2").length);
		// A new group starts with membership 1 and remove permission 1.
		assertEquals(1, db.getMembershipStatus("g2"));
		assertEquals(1, db.getRemovePermission("g2"));
		Cursor events = db.getGroupMessages("g2", 50);
		events.moveToFirst();
		// The creation event is stored among the group's messages with type 2.
		assertEquals(2, events.getInt(events.getColumnIndex("messagetype")));
		events.close();

		// After the update to two members, both membership and add-members permission read 0.
		db.updateGroup("g2", "Friends", "100;200", 0, 0);
		assertEquals(2, db.getGroupMembers("g2").length);
		assertEquals(0, db.getMembershipStatus("g2"));
		assertEquals(0, db.getAddMembersPermission("g2"));
		// A null id and an unknown id give 0 and an empty array rather than exceptions.
		assertEquals(0, db.getGroupStatus(null));
		assertEquals(0, db.getGroupMembers("none").length);
	}

	@Test
	public void worksAgainAfterClose() {
		db.addNumber("400");
		db.updateContactStatus("400", 1, "here");
		// getInstance after close() must hand back a working database with the earlier rows still
		// there.
		db.close();
		CallLogDatabase again = CallLogDatabase.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, again.getRegistrationState("400"));
		assertEquals(1, again.getPresence("400"));
		assertEquals(1, ids(again.getAppContacts()).length);
	}
}
