/*
 * On each service choice, loads that service's account types by name; the spinner position indexes
 * serviceNames, so both must keep the same order.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class TransactionTypeSelectListener implements AdapterView.OnItemSelectedListener {

	final TransferInputFragment fragment;

	TransactionTypeSelectListener(TransferInputFragment fragment) {
		this.fragment = fragment;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		fragment.populateAccountTypes((String) fragment.serviceNames.get(position));
	}

	public final void onNothingSelected(AdapterView<?> parent) {}
}
