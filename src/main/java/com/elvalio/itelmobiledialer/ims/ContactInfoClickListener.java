/*
 * Opens the members dialog with the selected member numbers for a group chat, otherwise with a
 * one-element array holding the chat's number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ContactInfoClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	ContactInfoClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.showMembersDialog(SendMessageActivity.isGroup ? owner.selectedNumbers : new String[] { SendMessageActivity.number });
	}
}
