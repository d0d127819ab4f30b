/*
 * Options-panel action that hides the panel and asks for a new group name in a dialog prefilled
 * with the current name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class ChangeGroupNameClickListener implements View.OnClickListener {
	final SendMessageActivity owner;

	ChangeGroupNameClickListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.optionsLayout.setVisibility(View.GONE);
		final EditText name = new EditText(owner);
		name.setText(owner.groupName);
		// Cancel only closes the dialog; OK passes the edited text, which may be empty, to
		// changeGroupName.
		new AlertDialog.Builder(owner).setView(name).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok_button, (d, w) -> owner.changeGroupName(name.getText().toString())).show();
	}
}
