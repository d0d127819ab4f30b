/*
 * Click handler for a history row, bound to the row's group id or number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Opens the conversation, or in selection mode checks the row.
final class HistoryItemClickListener implements View.OnClickListener {
	final ImsHistoryAdapter adapter;
	final String groupId, number;

	HistoryItemClickListener(ImsHistoryAdapter adapter, long messageId, String groupId, String number) {
		this.adapter = adapter;
		this.groupId = groupId;
		this.number = number;
	}

	public void onClick(View v) {
		ImsHistoryFragment host = adapter.host;
		// In selection mode a click only toggles the row's checkbox, whose own listener updates
		// the selection sets.
		if (host.selectionMode) {
			((CheckBox) ((View) v.getParent()).findViewById(R.id.item_select)).toggle();
			return;
		}
		CallLogDatabase db = CallLogDatabase.getInstance(host.getActivity());
		Intent chat = new Intent(host.getActivity(), SendMessageActivity.class);
		// A null group id opens a one-to-one chat by number; a group chat gets its id, name and
		// member numbers from the database.
		if (groupId == null)
			chat.putExtra("number", number);
		else
			chat.putExtra("groupid", groupId).putExtra("groupname", db.getGroupName(groupId)).putExtra("selectednumbers", db.getGroupMembers(groupId));
		host.startActivity(chat);
	}
}
