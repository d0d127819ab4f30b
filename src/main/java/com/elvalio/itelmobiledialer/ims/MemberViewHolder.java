/*
 * View references for one member row: name, status, state and picture, plus its action buttons.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

final class MemberViewHolder {
	TextView contactName, contactStatus;
	ImageView state, contactImage;
	ImageButton callButton, videoButton, addButton, removeButton;
}
