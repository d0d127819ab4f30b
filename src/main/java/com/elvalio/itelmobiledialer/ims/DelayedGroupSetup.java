/*
 * Runnable that creates a group from the owner's selected numbers and group name as they are when
 * it runs.
 */
package com.elvalio.itelmobiledialer.ims;

final class DelayedGroupSetup implements Runnable {
	final SendMessageActivity owner;

	DelayedGroupSetup(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.createGroup(owner.selectedNumbers, owner.groupName);
	}
}
