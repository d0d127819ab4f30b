/*
 * Implemented by the activity hosting EmoPadFragment; receives the tapped emoticon's list
 * position.
 */
package com.elvalio.itelmobiledialer.ims;

interface EmoticonSelectListener {
	void onEmoticonSelected(int position);
}
