/*
 * Forwards each country spinner choice, by position, to the input fragment's static
 * onCountrySelected; losing the selection does nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

final class CountrySelectListener implements AdapterView.OnItemSelectedListener {

	final TransferInputFragment fragment;

	CountrySelectListener(TransferInputFragment fragment) {
		this.fragment = fragment;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		TransferInputFragment.onCountrySelected(fragment, position);
	}

	public final void onNothingSelected(AdapterView<?> parent) {}
}
