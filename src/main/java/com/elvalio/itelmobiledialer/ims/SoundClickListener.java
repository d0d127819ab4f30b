/*
 * Passes the clicked view to the activity's togglePad, which decides what the press does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SoundClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	SoundClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.togglePad(v);
	}
}
