/*
 * Keeps the adapter's selected-number set matching one row's checkbox.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

final class PeopleCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ImsPeopleSelectionAdapter adapter;
	final String number;

	PeopleCheckedChangeListener(ImsPeopleSelectionAdapter adapter, String number) {
		this.adapter = adapter;
		this.number = number;
	}

	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Removing first and adding only when checked leaves the number present exactly when the
		// box is checked, whatever the earlier state.
		adapter.selectedNumbers.remove(number);
		if (checked)
			adapter.selectedNumbers.add(number);
	}
}
