package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// The service's news for the chat screen: exit, presence and group changes (one extra each).
final class DialerBroadcastReceiver extends BroadcastReceiver {
	static final int[] PRESENCE_ICONS = { android.R.drawable.presence_online, android.R.drawable.presence_busy,
			android.R.drawable.presence_away, android.R.drawable.presence_offline };
	final SendMessageActivity owner;

	DialerBroadcastReceiver(SendMessageActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SendMessageActivity a = owner;
		CallLogDatabase db = a.callLogDb;
		String id = SendMessageActivity.groupId;
		String created = intent.getStringExtra("com.elvalio.itelmobiledialer.message.group_created");
		if (intent.hasExtra("exit")) {
			a.finish();
		} else if (intent.hasExtra("status_changed")) {
			showPresence(intent.getIntExtra("status_changed", 0));
		} else if (intent.hasExtra("changestatus")) {
			showPresence(db.getPresence(SendMessageActivity.number));
		} else if (created != null) {
			// only a group screen (it has members) still waiting for its id
			if (a.selectedNumbers != null && id == null) {
				SendMessageActivity.groupId = created;
				// a screen made anew (a rotation) opens this group instead of asking for another
				a.getIntent().putExtra("groupid", created).putExtra("create_group", false);
				a.messageInput.setEnabled(true);
				a.messageInput.setHint("");
				a.getSupportLoaderManager().restartLoader(0, null, a);
			}
		} else if (id != null) {
			group(intent, a, db, id);
		}
	}

	void group(Intent intent, SendMessageActivity a, CallLogDatabase db, String id) {
		if (id.equals(intent.getStringExtra("update_group_info")) || id.equals(intent.getStringExtra("update_group_name"))) {
			a.groupName = db.getGroupName(id);
			a.nameText.setText(a.groupName);
			if (intent.hasExtra("update_group_info") && db.getRemovePermission(id) == 1)
				a.showMenuAndSendingLayout();
		} else if (id.equals(intent.getStringExtra("update_group_members"))) {
			a.selectedNumbers = db.getGroupMembers(id);
			a.updateParticipants();
		} else if (id.equals(intent.getStringExtra("group_left"))) {
			a.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
		} else if (id.equals(intent.getStringExtra("group_joined"))) {
			a.showMenuAndSendingLayout();
		}
	}

	void showPresence(int presence) {
		if (presence >= 1 && presence <= 4)
			owner.stateIcon.setImageResource(PRESENCE_ICONS[presence - 1]);
	}
}
