/*
 * Removes one group member: it broadcasts the group id and number to the dialer, drops the number
 * from the fragment's list and reloads the member list through loader 0.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class RemoveClickListener implements View.OnClickListener {
	final GroupMembersAdapter adapter;
	final String number;

	RemoveClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public void onClick(View v) {
		GroupMembersFragment owner = adapter.owner;
		GroupMembersFragment.broadcastPairToDialer(owner, "removegroupmember", owner.groupId, number);
		owner.numbers.remove(number);
		owner.getLoaderManager().restartLoader(0, null, owner);
	}
}
