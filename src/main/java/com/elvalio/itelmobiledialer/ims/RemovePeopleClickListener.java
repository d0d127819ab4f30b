/*
 * Hides the options panel, then opens the people picker preloaded with the chosen numbers; the
 * picked result returns to the activity's onActivityResult.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

// Picks members to remove (request 1002) among the group's members.
final class RemovePeopleClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	RemovePeopleClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.optionsLayout.setVisibility(View.GONE);
		owner.startActivityForResult(new Intent(owner, IMSPeopleSelectionActivity.class).putExtra("numbers", owner.selectedNumbers), 1002);
	}
}
