/*
 * Options-panel action that hides the panel and sends the open group's id to the dialer under the
 * "leavegroup" extra.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class LeaveChatClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	LeaveChatClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.optionsLayout.setVisibility(View.GONE);
		owner.sendDialerExtra("leavegroup", SendMessageActivity.groupId);
	}
}
