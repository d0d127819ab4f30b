/*
 * Keeps the history fragment's selection sets in step with a row's checkbox: group rows add or
 * remove their group id, other rows their number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

import java.util.HashSet;

// Keys come from the row's holder: a recycled row's previous listener still fires while it binds.
final class HistoryItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ImsHistoryAdapter adapter;

	HistoryItemCheckedChangeListener(ImsHistoryAdapter adapter, String groupId) {
		this.adapter = adapter;
	}

	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// The checkbox's grandparent view carries the row's HistoryViewHolder as its tag.
		HistoryViewHolder row = (HistoryViewHolder) ((View) button.getParent().getParent()).getTag();
		HashSet<String> selected = row.groupId != null ? adapter.host.selectedGroupIds : adapter.host.selectedNumbers;
		String key = row.groupId != null ? row.groupId : row.number;
		// Adding a key already present or removing a missing one changes nothing, so repeated
		// events leave the sets consistent.
		if (checked)
			selected.add(key);
		else
			selected.remove(key);
	}
}
