/*
 * Moves the message list to its newest row, index count minus one, whenever it runs.
 */
package com.elvalio.itelmobiledialer.ims;

final class ScrollToLatestTask implements Runnable {
	final SendMessageActivity owner;

	ScrollToLatestTask(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.messageList.setSelection(owner.adapter.getCount() - 1);
	}
}
