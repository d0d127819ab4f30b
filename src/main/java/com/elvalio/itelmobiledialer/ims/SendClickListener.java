/*
 * Send button handler; all the sending is done by the activity's sendMessage.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	SendClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.sendMessage();
	}
}
