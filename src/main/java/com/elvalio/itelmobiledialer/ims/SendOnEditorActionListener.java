/*
 * Sends the typed message on any editor action, whatever its action id or key event.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

final class SendOnEditorActionListener implements TextView.OnEditorActionListener {
	final SendMessageActivity owner;

	SendOnEditorActionListener(SendMessageActivity owner) {
		this.owner = owner;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		owner.sendMessage();
		// True tells the framework the action is consumed.
		return true;
	}
}
