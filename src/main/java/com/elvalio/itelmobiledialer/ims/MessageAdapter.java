/*
 * Cursor adapter for the chat's messages. bindView reads each row's type, status, sender, text and
 * time from the cursor and lays out its bubble, using sizes, the image loader and the contact-name
 * map held by the owner activity. Each row's tag keeps its message id and text, which onLongClick
 * copies into SendMessageActivity's static fields before showing the owner's options popup, so the
 * popup's actions work on that message.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.File;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;

// Bubbles: outgoing (type 0) right, incoming (1) left, group events (2) centred. "[file]:" rows
// show a thumbnail and the transfer state. A long press opens the options popup for the row.
final class MessageAdapter extends CursorAdapter implements View.OnLongClickListener {
	final SendMessageActivity owner;

	MessageAdapter(SendMessageActivity owner) {
		// Starts without a cursor and with auto-requery off; the loader supplies cursors through
		// setCursor.
		super(owner, null, false);
		this.owner = owner;
	}

	void setCursor(Cursor c) {
		// Replaces the adapter's cursor and refreshes the list.
		swapCursor(c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View row = LayoutInflater.from(context).inflate(R.layout.ims_chat_row, parent, false);
		// The long-click listener is set once per inflated row; recycled rows keep it and only
		// their tag changes in bindView.
		row.setOnLongClickListener(this);
		return row;
	}

	@Override
	public void bindView(View row, Context context, Cursor c) {
		int type = c.getInt(c.getColumnIndex("messagetype"));
		int status = c.getInt(c.getColumnIndex("deliverystatus"));
		String number = c.getString(c.getColumnIndex("number"));
		String text = c.getString(c.getColumnIndex("messagecontent"));
		// The tag holds the message id and then the text; onLongClick reads them back in that
		// order.
		row.setTag(new Object[] { c.getLong(c.getColumnIndex("_id")), text });
		((LinearLayout) row).setGravity(type == 0 ? Gravity.RIGHT : type == 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
		// Outgoing bubbles get a fixed colour, incoming ones white and group events no background.
		row.findViewById(R.id.chat_bubble).setBackgroundColor(type == 0 ? 0xFFDCF8C6 : type == 1 ? Color.WHITE : Color.TRANSPARENT);
		TextView sender = (TextView) row.findViewById(R.id.chat_sender);
		Object name = owner.contactNames.get(number);
		// Falls back to the raw number when the owner's name map has no entry for it.
		sender.setText(name == null ? number : name.toString());
		// Sender names appear only on incoming rows of a group chat.
		sender.setVisibility(SendMessageActivity.isGroup && type == 1 ? View.VISIBLE : View.GONE);
		TextView body = (TextView) row.findViewById(R.id.chat_text);
		body.setMaxWidth(owner.maxBubbleWidth);
		// Large and extra-large screen layouts get 20sp text, smaller ones 16sp.
		body.setTextSize(owner.layoutMode >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 20 : 16);
		ImageView thumb = (ImageView) row.findViewById(R.id.chat_thumb);
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(c.getLong(c.getColumnIndex("date"))));
		// A "[file]:" prefix marks a file message whose remainder is the path, so
		// "[file]:/sdcard/a.jpg" gives "/sdcard/a.jpg".
		boolean file = text.startsWith("[file]:");
		thumb.setVisibility(file ? View.VISIBLE : View.GONE);
		if (file) {
			String path = text.substring(7);
			// String.valueOf turns a null guess into the text "null", so an unknown extension
			// falls through to the placeholder instead of throwing.
			String mime = String.valueOf(URLConnection.guessContentTypeFromName(path));
			// Both sides are set on the same params, giving a square thumbnail of owner.thumbSize.
			thumb.getLayoutParams().width = thumb.getLayoutParams().height = owner.thumbSize;
			if (mime.startsWith("image/") || mime.startsWith("video/"))
				owner.imageLoader.loadImage(path, thumb);
			else
				thumb.setImageBitmap(owner.filePlaceholder);
			body.setText(new File(path).getName());
			// Status 200 reads as done, 404 as failed and anything else as in progress, worded for
			// sending on outgoing rows and for receiving on all others.
			time += "  " + context.getString(type == 0 ? (status == 200 ? R.string.ft_sending_successful
					: status == 404 ? R.string.ft_sending_failed : R.string.ft_sending_ongoing)
					: status == 200 ? R.string.ft_receiving_sucessful
							: status == 404 ? R.string.ft_receiving_failed : R.string.ft_receiving_ongoing);
		} else {
			body.setText(EmoticonList.getSmiledText(context, text));
		}
		((TextView) row.findViewById(R.id.chat_time)).setText(time);
	}

	public boolean onLongClick(View row) {
		Object[] message = (Object[]) row.getTag();
		// Kept in static fields so the popup's actions, such as copy, can read the chosen message.
		SendMessageActivity.selectedMessageId = (Long) message[0];
		SendMessageActivity.composeText = (String) message[1];
		Rect r = SendMessageActivity.getScreenRect(row);
		// The popup sits at the row's centre plus an x offset and at its top plus a y offset,
		// never above popupMargin: top 10, offset -40 and margin 20 give 20.
		owner.optionsPopup.showAtLocation(row, Gravity.NO_GRAVITY, r.centerX() + owner.popupOffsetX,
				Math.max(owner.popupMargin, r.top + owner.popupOffsetY));
		// Returning true consumes the long press so no ordinary click follows it.
		return true;
	}
}
