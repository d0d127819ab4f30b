/*
 * One call-log row's views plus its state: id is the calllog _id shown, and showHeader whether the
 * row starts a new day.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class CallLogViewHolder extends CallLogRowHolder {
	boolean showHeader;
	CheckBox selectBox;
	LinearLayout itemLayout, headerLayout;
	TextView headerText, timeText, durationText;
	ImageView typeIcon;
	long id;
}
