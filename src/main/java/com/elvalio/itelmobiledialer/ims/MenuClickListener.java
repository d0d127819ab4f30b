/*
 * Click listener that shows or hides the chat's options panel through the owner's toggleOptions.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	MenuClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.toggleOptions();
	}
}
