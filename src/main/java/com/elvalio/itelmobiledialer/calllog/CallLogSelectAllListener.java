/*
 * Select-all for CallLogFragment. The static select rebuilds a selection list from a cursor for
 * both fragments. The clear comes first, so unticking empties the list, and ticking lists every
 * loaded row's _id in cursor order.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

// Ticked: every loaded row is selected; unticked: none.
final class CallLogSelectAllListener implements View.OnClickListener {
	final CallLogFragment fragment;

	CallLogSelectAllListener(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View view) {
		select(((CheckBox) view).isChecked(), fragment.cursor, fragment.selectedIds);
		fragment.adapter.notifyDataSetChanged();
	}

	static void select(boolean all, Cursor cursor, ArrayList ids) {
		ids.clear();
		// The loop ends at the first position the cursor cannot reach, so 150 loaded rows add 150
		// ids. Unticked, it never runs.
		for (int i = 0; all && cursor.moveToPosition(i); i++)
			ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
	}
}
