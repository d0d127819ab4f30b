/*
 * When the dialpad drawer opens, sets its handle to the down-arrow icon, showing that the drawer
 * can be pushed closed again.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;

final class DialpadDrawerOpenListener implements MultiDirectionSlidingDrawer.OnDrawerOpenListener {
	final CallFrameGUIActivity owner;

	DialpadDrawerOpenListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onDrawerOpened() {
		owner.dialpadHandle.setImageResource(android.R.drawable.arrow_down_float);
	}
}
