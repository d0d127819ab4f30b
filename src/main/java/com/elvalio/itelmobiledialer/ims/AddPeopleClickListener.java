/*
 * Options-panel action that opens the people picker for a result; the request code must match what
 * the activity's result handler checks.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

// Picks people to add (request 1001); SendMessageActivity.onActivityResult adds them.
final class AddPeopleClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	AddPeopleClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		// The options panel is closed first so it is not still showing when the picker returns.
		owner.optionsLayout.setVisibility(View.GONE);
		owner.startActivityForResult(new Intent(owner, IMSPeopleSelectionActivity.class), 1001);
	}
}
