/*
 * Asks the dialer to start a video call to this member's number, by a broadcast sent through the
 * group fragment's helper.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class VideoClickListener implements View.OnClickListener {
	final GroupMembersAdapter adapter;
	final String number;

	VideoClickListener(GroupMembersAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public void onClick(View v) {
		GroupMembersFragment.broadcastToDialer(adapter.owner, "startvideocall", number);
	}
}
