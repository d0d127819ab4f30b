/*
 * Click listener that passes the clicked view to the owner's togglePad, as the emoticon button
 * does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class FileTransferClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	FileTransferClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.togglePad(v);
	}
}
