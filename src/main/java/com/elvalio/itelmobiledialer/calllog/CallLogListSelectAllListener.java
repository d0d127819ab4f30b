/*
 * Select-all for CallLogListFragment. It reuses CallLogSelectAllListener.select on this fragment's
 * cursor and ids, then rebinds so every box shows the new selection.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;
import android.widget.CheckBox;

final class CallLogListSelectAllListener implements View.OnClickListener {
	final CallLogListFragment fragment;

	CallLogListSelectAllListener(CallLogListFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View view) {
		CallLogSelectAllListener.select(((CheckBox) view).isChecked(), fragment.cursor, fragment.selectedIds);
		fragment.adapter.notifyDataSetChanged();
	}
}
