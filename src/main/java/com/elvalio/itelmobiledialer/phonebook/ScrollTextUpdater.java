/*
 * Runnable that writes the label given at construction into the list fragment's scrollText view
 * when run.
 */
package com.elvalio.itelmobiledialer.phonebook;

final class ScrollTextUpdater implements Runnable {
	final ContactListFragment fragment;
	final String label;

	ScrollTextUpdater(ContactListFragment fragment, String label) {
		this.fragment = fragment;
		this.label = label;
	}

	public void run() {
		fragment.scrollText.setText(label);
	}
}
