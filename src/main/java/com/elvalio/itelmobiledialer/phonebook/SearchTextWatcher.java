package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

// Each change restarts the contact loader, which reads the search box again.
final class SearchTextWatcher implements TextWatcher {
	final ContactListFragment fragment;

	SearchTextWatcher(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	public void afterTextChanged(Editable s) {
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
