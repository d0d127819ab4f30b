/*
 * Binds message-history rows from a cursor into the host fragment's list, with day headers,
 * contact names and pictures, file-transfer status text and unread badges. The adapter keeps no
 * list state of its own: it reads and writes the host fragment's fields, such as scroll anchor,
 * selection mode, selected numbers and group ids, paging flags, and the name and image caches it
 * creates in its constructor. Binding the last loaded row restarts loader 0 on the host to fetch
 * more. Each bound row gets fresh click and check listeners that carry that row's keys.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends CursorAdapter
{
    /**
     * Fragment that owns the list, its loader, its selection sets and the per-number caches; every
     * bind reads and writes its fields.
     */
    final ImsHistoryFragment host;

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) view.getTag();
        // Every bind overwrites the host's saved scroll anchor: the first visible position and the
        // top offset of the first child, or 0 when the list has no children yet.
        this.host.firstVisiblePosition = this.host.listView.getFirstVisiblePosition();
        View firstChild = this.host.listView.getChildAt(0);
        this.host.firstChildTop = firstChild == null ? 0 : firstChild.getTop();
        if (this.host.selectionMode) {
            historyViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            historyViewHolder.checkBox.setVisibility(View.GONE);
            historyViewHolder.checkBox.setChecked(false);
        }
        // the last loaded row asks for the next page
        if (cursor.getPosition() == this.host.itemCount - 1 && !this.host.allLoaded) {
            // Example: with itemCount 20 and allLoaded false, binding position 19 restarts loader
            // 0 with the host as its callbacks.
            this.host.getLoaderManager().restartLoader(0, null, this.host);
        }
        // All columns are read from the current row here, before the cursor is moved away below.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long messageId = cursor.getLong(cursor.getColumnIndex("_id"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        int deliveryStatus = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        // The position is saved because the cursor is moved to the previous row to compare days,
        // and it must be put back before the adapter goes on.
        int position = cursor.getPosition();
        DateFormat dayFormat = new SimpleDateFormat("dd, MMM yyyy");
        String day = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        String previousDay = "";
        // For the first row this is moveToPosition(-1), which returns false and leaves previousDay
        // empty, so that row always gets a header.
        if (cursor.moveToPosition(position - 1)) {
            previousDay = dayFormat.format(Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
        }
        cursor.moveToPosition(position);
        // a date header opens every new day
        if ((!previousDay.equalsIgnoreCase("") && day.equalsIgnoreCase(previousDay) ? 0 : 1) != 0) {
            historyViewHolder.headerLayout.setVisibility(View.VISIBLE);
            DateFormat headerFormat = new SimpleDateFormat("dd, MMM yyyy");
            String headerText = headerFormat.format(Long.valueOf(date));
            // Both sides use the same day pattern, so Today and Yesterday are matched by calendar
            // day in the default time zone, not by distance in hours from the row's time.
            if (headerText.equals(headerFormat.format(new Date()))) {
                headerText = this.host.getString(R.string.today);
            } else if (headerText.equals(headerFormat.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
                headerText = this.host.getString(R.string.yesterday);
            }
            historyViewHolder.header.setText(headerText);
        } else {
            historyViewHolder.headerLayout.setVisibility(View.GONE);
        }
        historyViewHolder.number = number;
        historyViewHolder.groupId = groupId;
        // The box is checked when either the row's number or its group id is in the host's
        // selection sets, whatever the earlier branch set.
        if (!this.host.selectedNumbers.contains(number) && !this.host.selectedGroupIds.contains(groupId)) {
            historyViewHolder.checkBox.setChecked(false);
        } else {
            historyViewHolder.checkBox.setChecked(true);
        }
        // Hour and minute only.
        historyViewHolder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        // Types 1 and 2 both show the incoming icon and 0 the outgoing one; any other value leaves
        // the icon the recycled view last had.
        if (messageType == 1) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        } else if (messageType == 2) {
            historyViewHolder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        }
        String contactName;
        // Names are looked up once per number and cached in the host's map. containsKey is tested
        // rather than the value, so a null result is cached too and not looked up again.
        if (!this.host.contactNames.containsKey(number)) {
            contactName = ContactLookup.getContactName(this.host.getActivity(), number);
            this.host.contactNames.put(number, contactName);
        } else {
            contactName = (String) this.host.contactNames.get(number);
        }
        // A group id takes precedence: the group's name and participant count are read from the
        // database on every bind, without caching.
        if (groupId != null) {
            historyViewHolder.nameText.setText(CallLogDatabase.getInstance(this.host.getActivity()).getGroupName(groupId));
            historyViewHolder.numberText.setText(CallLogDatabase.getInstance(this.host.getActivity()).getGroupMembers(groupId).length + " Participants");
        } else if (contactName != null && !contactName.equals("")) {
            historyViewHolder.nameText.setText(contactName);
            historyViewHolder.numberText.setText(number);
        } else {
            historyViewHolder.nameText.setText(number);
            historyViewHolder.numberText.setText(this.host.getString(R.string.unknown));
        }
        Bitmap bitmap;
        // Pictures are cached like names, fetched at 96 by 96; a null bitmap is cached as well, so
        // a number without a picture is not fetched again.
        if (!this.host.contactImages.containsKey(number)) {
            bitmap = ProfilePictureHelper.getContactBitmap(context, number, 96, 96);
            this.host.contactImages.put(number, bitmap);
        } else {
            bitmap = (Bitmap) this.host.contactImages.get(number);
        }
        // Group rows always show the group icon, even when a bitmap was cached for the number.
        if (groupId != null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (bitmap == null) {
            historyViewHolder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            historyViewHolder.contactImage.setImageBitmap(bitmap);
        }
        TextView messageText = historyViewHolder.messageText;
        // Content that begins with the file marker shows a transfer status instead of its text:
        // 200 is success and 404 is failure. For outgoing rows any other code reads as ongoing;
        // for incoming rows only 1000 does, and other codes set no text, so the recycled text
        // remains.
        if (messageContent.startsWith("[file]:")) {
            if (messageType == 0) {
                if (deliveryStatus == 200) {
                    messageText.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404) {
                    messageText.setText(R.string.ft_sending_failed);
                } else {
                    messageText.setText(R.string.ft_sending_ongoing);
                }
            } else if (messageType == 1) {
                if (deliveryStatus == 200) {
                    messageText.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    messageText.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    messageText.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            // Plain text goes through the emoticon converter before display.
            messageText.setText(EmoticonList.getSmiledText(this.host.getActivity(), messageContent));
        }
        int unreadCount;
        // Unread counts are queried on every bind, by number for one-to-one rows and by group id
        // for group rows.
        if (groupId == null) {
            unreadCount = CallLogDatabase.getInstance(this.host.getActivity()).getUnreadMessageCount(number);
        } else {
            unreadCount = CallLogDatabase.getInstance(this.host.getActivity()).getUnreadGroupMessageCount(groupId);
        }
        if (unreadCount > 0) {
            historyViewHolder.notificationText.setVisibility(View.VISIBLE);
            historyViewHolder.notificationText.setText(String.valueOf(unreadCount));
        } else {
            historyViewHolder.notificationText.setVisibility(View.GONE);
        }
        // New listeners are made on each bind so they hold this row's id, group id and number, not
        // those of the row the recycled view showed before.
        historyViewHolder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, messageId, groupId, number));
        historyViewHolder.checkBox.setOnCheckedChangeListener(new HistoryItemCheckedChangeListener(this, groupId));
    }

    /**
     * Tells the list that not all items are enabled; the per-position check is left to the
     * inherited behaviour.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The row is inflated through the host fragment's inflater without a parent. Each view is
        // looked up once and kept in a holder tagged on the row, which bindView reads back.
        View inflate = this.host.getLayoutInflater(this.host.savedState).inflate(R.layout.ims_history_items, null);
        HistoryViewHolder historyViewHolder = new HistoryViewHolder();
        historyViewHolder.header = (TextView) inflate.findViewById(R.id.pcl_header);
        historyViewHolder.checkBox = (CheckBox) inflate.findViewById(R.id.item_select);
        historyViewHolder.nameText = (TextView) inflate.findViewById(R.id.pcl_name);
        historyViewHolder.typeIcon = (ImageView) inflate.findViewById(R.id.pcl_type);
        historyViewHolder.numberText = (TextView) inflate.findViewById(R.id.pcl_number);
        historyViewHolder.timeText = (TextView) inflate.findViewById(R.id.pcl_time);
        historyViewHolder.contactImage = (ImageView) inflate.findViewById(R.id.contact_image);
        historyViewHolder.messageText = (TextView) inflate.findViewById(R.id.pcl_duration);
        historyViewHolder.notificationText = (TextView) inflate.findViewById(R.id.notification);
        historyViewHolder.contentLayout = (LinearLayout) inflate.findViewById(R.id.pcl_content);
        historyViewHolder.headerLayout = (LinearLayout) inflate.findViewById(R.id.header);
        inflate.setTag(historyViewHolder);
        return inflate;
    }

    public ImsHistoryAdapter(ImsHistoryFragment imsHistoryFragment) {
        // Starts with no cursor and with auto-requery off, so rows appear only once a cursor is
        // supplied.
        super(imsHistoryFragment.getActivity(), null, false);
        host = imsHistoryFragment;
        // The host's name and image caches are replaced, so a new adapter discards earlier
        // lookups.
        imsHistoryFragment.contactNames = new HashMap();
        imsHistoryFragment.contactImages = new HashMap();
    }
}
