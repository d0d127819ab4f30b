/*
 * View references of one history row plus the number and group id it currently shows, which the
 * checked-change listener reads.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class HistoryViewHolder {
	TextView header, nameText, numberText, timeText, messageText, notificationText;
	CheckBox checkBox;
	ImageView typeIcon, contactImage;
	LinearLayout contentLayout, headerLayout;
	String number, groupId;
}
