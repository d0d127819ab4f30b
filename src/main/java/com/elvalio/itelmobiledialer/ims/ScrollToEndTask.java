/*
 * Selects the message list's last row, at the adapter's count minus one, whenever it runs.
 */
package com.elvalio.itelmobiledialer.ims;

final class ScrollToEndTask implements Runnable {
	final SendMessageActivity owner;

	ScrollToEndTask(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.messageList.setSelection(owner.adapter.getCount() - 1);
	}
}
