/*
 * Restores the message list to the row index in the activity's visiblePosition, read when run
 * rather than when built.
 */
package com.elvalio.itelmobiledialer.ims;

final class ScrollToPositionTask implements Runnable {
	final SendMessageActivity owner;

	ScrollToPositionTask(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.messageList.setSelection(owner.visiblePosition);
	}
}
