package com.elvalio.itelmobiledialer.ims;

import android.view.View;

// The popup's dismissal opens the contact picker; the picked chat starts with composeText.
final class ForwardClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	ForwardClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	public void onClick(View v) {
		SendMessageActivity.pendingContactPick = true;
		popup.dismiss();
	}
}
