/*
 * Receives the service's broadcasts and updates the owner chat activity. onReceive tests the
 * extras in a fixed order and acts only on the first that is present: exit finishes the screen, a
 * presence value or a request to reread it sets the state icon, a newly created group id is
 * adopted, and anything else is treated as a group change when a group is open. It reads and
 * writes SendMessageActivity's static groupId and number, so it follows whatever chat those fields
 * hold.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// The service's news for the chat screen: exit, presence and group changes (one extra each).
final class DialerBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Indexed by presence minus one, so presence 1 shows the online icon and 4 the offline one.
	 */
	static final int[] PRESENCE_ICONS = { android.R.drawable.presence_online, android.R.drawable.presence_busy,
			android.R.drawable.presence_away, android.R.drawable.presence_offline };
	final SendMessageActivity owner;

	DialerBroadcastReceiver(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		CallLogDatabase db = owner.callLogDb;
		String groupId = SendMessageActivity.groupId;
		String created = intent.getStringExtra("com.elvalio.itelmobiledialer.message.group_created");
		if (intent.hasExtra("exit")) {
			owner.finish();
		} else if (intent.hasExtra("status_changed")) {
			// A value outside 1 to 4 leaves the icon as it was.
			showPresence(intent.getIntExtra("status_changed", 0));
		} else if (intent.hasExtra("changestatus")) {
			// Without a value in the intent, the presence of the chat's number is read from the
			// database instead.
			showPresence(db.getPresence(SendMessageActivity.number));
		} else if (created != null) {
			// only a group screen (it has members) still waiting for its id
			if (owner.selectedNumbers != null && groupId == null) {
				SendMessageActivity.groupId = created;
				// a screen made anew (a rotation) opens this group instead of asking for another
				owner.getIntent().putExtra("groupid", created).putExtra("create_group", false);
				// Once the group has an id the input is enabled with no hint, and the loader
				// restart queries this group's messages.
				owner.messageInput.setEnabled(true);
				owner.messageInput.setHint("");
				owner.getSupportLoaderManager().restartLoader(0, null, owner);
			}
		} else if (groupId != null) {
			// Group-change extras are checked only when a group chat is open; for a one-to-one
			// chat they are ignored.
			onGroupChange(intent, owner, db, groupId);
		}
	}

	/**
	 * Each extra carries a group id and only one equal to the open group's id acts; the branches
	 * are tried in order, so one intent makes at most one change.
	 */
	void onGroupChange(Intent intent, SendMessageActivity activity, CallLogDatabase db, String groupId) {
		if (groupId.equals(intent.getStringExtra("update_group_info")) || groupId.equals(intent.getStringExtra("update_group_name"))) {
			activity.groupName = db.getGroupName(groupId);
			activity.nameText.setText(activity.groupName);
			// Only an info update, not a name update, can restore the menu and sending area, and
			// only when the stored remove permission is 1.
			if (intent.hasExtra("update_group_info") && db.getRemovePermission(groupId) == 1)
				activity.showMenuAndSendingLayout();
		} else if (groupId.equals(intent.getStringExtra("update_group_members"))) {
			// The member list is reread from the database, not taken from the intent, before the
			// participants view is refreshed.
			activity.selectedNumbers = db.getGroupMembers(groupId);
			activity.updateParticipants();
		} else if (groupId.equals(intent.getStringExtra("group_left"))) {
			// After leaving the group the sending area is hidden.
			activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		} else if (groupId.equals(intent.getStringExtra("group_joined"))) {
			activity.showMenuAndSendingLayout();
		}
	}

	void showPresence(int presence) {
		if (presence >= 1 && presence <= 4)
			owner.stateIcon.setImageResource(PRESENCE_ICONS[presence - 1]);
	}
}
