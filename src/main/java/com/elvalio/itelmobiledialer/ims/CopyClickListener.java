/*
 * Message-popup action that copies a message's text to the clipboard, confirms with a short toast
 * and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class CopyClickListener implements View.OnClickListener {
	final MessageOptionsPopup popup;

	CopyClickListener(MessageOptionsPopup popup) {
		this.popup = popup;
	}

	/**
	 * composeText was set to the long-pressed row's text by MessageAdapter.onLongClick when the
	 * popup opened.
	 */
	public void onClick(View v) {
		((ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.composeText));
		Toast.makeText(popup.context, R.string.chat_copied, Toast.LENGTH_SHORT).show();
		popup.dismiss();
	}
}
