/*
 * Confirms the status-note dialog: the typed note replaces the fragment's status text, and only
 * after that is postStatus called.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

final class StatusNoteConfirmListener implements DialogInterface.OnClickListener {
	final ImsStatusFragment fragment;
	final EditText note;

	StatusNoteConfirmListener(ImsStatusFragment fragment, EditText note) {
		this.fragment = fragment;
		this.note = note;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.statusText.setText(note.getText().toString());
		fragment.postStatus();
	}
}
