/*
 * Tap handling for rows of both call-log adapters. Exactly one of fragment and listFragment is
 * set, chosen by the public constructor that ran. It decides where edit mode is read and which
 * dial runs. holder is the row's holder taken at bind time.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

// In edit mode a tap ticks the row; otherwise it calls the number.
final class CallLogItemClickListener implements View.OnClickListener {
	final CallLogFragment fragment;
	final CallLogListFragment listFragment;
	final String number;
	final CallLogViewHolder holder;

	CallLogItemClickListener(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
		this(adapter.fragment, null, number, holder);
	}

	CallLogItemClickListener(CallLogListAdapter adapter, String number, CallLogViewHolder holder) {
		this(null, adapter.fragment, number, holder);
	}

	private CallLogItemClickListener(CallLogFragment f, CallLogListFragment lf, String number, CallLogViewHolder holder) {
		fragment = f;
		listFragment = lf;
		this.number = number;
		this.holder = holder;
	}

	public void onClick(View view) {
		// toggle flips the box, and through its check listener this also updates the selected ids.
		if (fragment != null ? fragment.editMode : listFragment.editMode)
			holder.selectBox.toggle();
		else if (fragment != null)
			CallLogFragment.dial(fragment, number);
		else
			CallLogListFragment.dial(listFragment, number);
	}
}
