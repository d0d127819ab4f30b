/*
 * When the dialpad drawer closes, sets its handle to the up-arrow icon, showing that the drawer
 * can be pulled open again.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;

final class DialpadDrawerCloseListener implements MultiDirectionSlidingDrawer.OnDrawerCloseListener {
	final CallFrameGUIActivity owner;

	DialpadDrawerCloseListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onDrawerClosed() {
		owner.dialpadHandle.setImageResource(android.R.drawable.arrow_up_float);
	}
}
