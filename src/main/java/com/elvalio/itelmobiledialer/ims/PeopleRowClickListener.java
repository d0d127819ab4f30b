/*
 * Row click listener that toggles the row's checkbox, whose own listener then updates the
 * selection.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class PeopleRowClickListener implements View.OnClickListener {
	final ImsPeopleSelectionAdapter adapter;
	final PeopleViewHolder holder;

	PeopleRowClickListener(ImsPeopleSelectionAdapter adapter, PeopleViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	public void onClick(View v) {
		holder.checkBox.toggle();
	}
}
