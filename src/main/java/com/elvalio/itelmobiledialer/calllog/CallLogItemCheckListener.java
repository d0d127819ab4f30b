/*
 * A single listener type serves both call-log adapters. The two constructors differ only in which
 * fragment type supplies the shared selection list and select-all box.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

// Keeps the fragment's selected ids in step with the row's box; unticking a row unticks select-all.
final class CallLogItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ArrayList selectedIds;
	final CheckBox selectAllBox;

	CallLogItemCheckListener(CallLogAdapter adapter) {
		selectedIds = adapter.fragment.selectedIds;
		selectAllBox = adapter.fragment.selectAllBox;
	}

	CallLogItemCheckListener(CallLogListAdapter adapter) {
		selectedIds = adapter.fragment.selectedIds;
		selectAllBox = adapter.fragment.selectAllBox;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		View row = button;
		// The box sits inside the row, so parents are walked up to the view tagged with the row's
		// holder, whose id is the calllog _id.
		while (!(row.getTag() instanceof CallLogViewHolder))
			row = (View) row.getParent();
		// Boxed as Long so remove below drops the value, not the element at that index.
		Long id = ((CallLogViewHolder) row.getTag()).id;
		if (!isChecked) {
			selectedIds.remove(id);
			// setChecked does not fire the select-all box's click listener, so the other
			// selections stay.
			selectAllBox.setChecked(false);
		} else if (!selectedIds.contains(id)) {
			// The contains check stops the same id being added twice when an already selected
			// row's box is ticked again.
			selectedIds.add(id);
		}
	}
}
