package com.elvalio.itelmobiledialer.ims;

// Shows the registration indicator as the action bar icon.
final class ActiveIndicatorUpdater implements Runnable {
	final SendMessageActivity owner;
	final int drawableId;

	ActiveIndicatorUpdater(SendMessageActivity owner, int drawableId) {
		this.owner = owner;
		this.drawableId = drawableId;
	}

	public void run() {
		owner.getActionBar().setDisplayShowHomeEnabled(true);
		owner.getActionBar().setIcon(drawableId);
	}
}
