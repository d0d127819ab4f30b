/*
 * Lets every draw proceed by always returning true, and keeps no reference to the fragment.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

final class MainWindowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	MainWindowPreDrawListener(ContactListFragment fragment) {
	}

	public boolean onPreDraw() {
		return true;
	}
}
