/*
 * One-method callback that takes the position of a newly selected page.
 */
package com.elvalio.itelmobiledialer.phonebook;

public interface PageSelectionListener {
	void onPageSelected(int position);
}
