/*
 * Runnable that puts the given drawable at the left of the owner activity's title view and clears
 * any top, right or bottom drawable.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

// Shows the registration indicator beside the window title.
final class ActiveIndicatorUpdater implements Runnable {
	final SendMessageActivity owner;
	final int drawableId;

	ActiveIndicatorUpdater(SendMessageActivity owner, int drawableId) {
		this.owner = owner;
		this.drawableId = drawableId;
	}

	public void run() {
		((TextView) owner.findViewById(android.R.id.title)).setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
	}
}
