/*
 * Sets the activity title to the text captured at construction, at the moment the Runnable runs.
 */
package com.elvalio.itelmobiledialer.ims;

final class TitleUpdater implements Runnable {
	final SendMessageActivity owner;
	final String title;

	TitleUpdater(SendMessageActivity owner, String title) {
		this.owner = owner;
		this.title = title;
	}

	public void run() {
		owner.setTitle(title);
	}
}
