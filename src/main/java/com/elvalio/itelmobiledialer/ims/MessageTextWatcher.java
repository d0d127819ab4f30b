/*
 * Text watcher that swaps the owner's sound and send buttons after each change to the message
 * input, so exactly one of them is visible.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

// Empty input offers the sound button, typed text the send button.
final class MessageTextWatcher implements TextWatcher {
	final SendMessageActivity owner;

	MessageTextWatcher(SendMessageActivity owner) {
		this.owner = owner;
	}

	public void afterTextChanged(Editable s) {
		// Only emptiness is tested, so whitespace alone counts as text and shows the send button.
		boolean empty = s.length() == 0;
		owner.soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
		owner.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
