/*
 * Click listener that passes the clicked view to the owner's togglePad.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class EmoticonClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	EmoticonClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.togglePad(v);
	}
}
