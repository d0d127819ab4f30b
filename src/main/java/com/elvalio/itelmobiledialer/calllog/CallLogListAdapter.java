/*
 * Binds each call-log cursor row into a calllog_items view. Each row gets a day header shown only
 * on the first row of each day, plus its time, type icon, duration and a select box seen in edit
 * mode. Name and photo are filled later by tasks posted to the fragment's handler. Binding the
 * last loaded row starts the next, larger load. Each bind also records the list's scroll position
 * in the fragment.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.CallDurationFormatter;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

// Binds call log rows as CallLogAdapter does, for CallLogListFragment.
final class CallLogListAdapter extends CallLogAdapterBase {
	/**
	 * Day, short month name and year. Two rows share a header exactly when these strings match.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("dd, MMM yyyy");

	CallLogListAdapter(CallLogListFragment fragment) {
		super(fragment);
	}

	private static String day(Cursor c) {
		// The date column holds milliseconds since the epoch.
		return DAY.format(new Date(c.getLong(c.getColumnIndex("date"))));
	}

	/**
	 * Tells the list that not every item is enabled. isEnabled is not overridden, so each row
	 * still reports enabled.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		CallLogViewHolder holder = (CallLogViewHolder) view.getTag();
		int pos = cursor.getPosition();
		String rowDay = day(cursor);
		// The previous row's day decides the header. For row 0, moveToPosition(-1) is false, so
		// the first row always gets one.
		holder.showHeader = !cursor.moveToPosition(pos - 1) || !day(cursor).equals(rowDay);
		// Moving back is needed because everything below reads the current row.
		cursor.moveToPosition(pos);
		// The top visible row's index and pixel offset are stored in the fragment on every bind.
		// With no child yet the offset is 0.
		fragment.firstVisible = fragment.listView.getFirstVisiblePosition();
		View first = fragment.listView.getChildAt(0);
		fragment.scrollTop = first == null ? 0 : first.getTop();
		holder.selectBox.setVisibility(fragment.editMode ? View.VISIBLE : View.GONE);
		// Outside edit mode the box is cleared. The check listener left from an earlier bind still
		// holds the old row's id, so that id also leaves the selection.
		if (!fragment.editMode)
			holder.selectBox.setChecked(false);
		// Binding the last loaded row restarts the loader, which reads a bigger limit. With 50
		// rows loaded, position 49 asks for more, until the fragment's reachedEnd is set.
		if (pos == fragment.rowCount - 1 && !fragment.reachedEnd)
			fragment.getLoaderManager().restartLoader(0, null, fragment);
		holder.headerLayout.setVisibility(holder.showHeader ? View.VISIBLE : View.GONE);
		// Today and yesterday are compared as day strings, with yesterday taken as now minus 24
		// hours.
		if (rowDay.equals(DAY.format(new Date())))
			holder.headerText.setText(fragment.getString(R.string.today));
		else if (rowDay.equals(DAY.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS))))
			holder.headerText.setText(fragment.getString(R.string.yesterday));
		else
			holder.headerText.setText(rowDay);
		String number = cursor.getString(cursor.getColumnIndex("number"));
		long duration = cursor.getLong(cursor.getColumnIndex("duration"));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		// Set before the box is checked, so the row's listeners and select-all use this row's id.
		holder.id = cursor.getLong(cursor.getColumnIndex("_id"));
		holder.selectBox.setChecked(fragment.selectedIds.contains(holder.id));
		holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date")))));
		// Type codes as stored by insertCallLog. Any other value sets no icon and leaves the
		// background the recycled view had.
		if (type == 1)
			holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
		else if (type == 0)
			holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
		else if (type == 2)
			holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
		else if (type == 3)
			holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
		// Both lookups are posted to the fragment's handler, so binding returns first and they run
		// later on its thread.
		fragment.handler.post(new CallerNameTask(this, number, holder));
		fragment.handler.post(new CallerImageTask(this, number, holder));
		// Call-through calls have their own duration format.
		holder.durationText.setText(type == 3 ? CallDurationFormatter.formatCallThroughDuration(duration) : CallDurationFormatter.formatDuration(duration));
		// New listeners each bind, because the number and holder are fixed inside each one.
		holder.itemLayout.setOnClickListener(new CallLogItemClickListener(this, number, holder));
		holder.itemLayout.setOnLongClickListener(new CallLogItemLongClickListener(this));
		// Set last, so the setChecked calls above went to the listener from the previous bind.
		holder.selectBox.setOnCheckedChangeListener(new CallLogItemCheckListener(this));
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with no parent. The holder keeps every child view, so bindView needs no
		// lookups.
		View view = fragment.getLayoutInflater(CallLogListFragment.savedState).inflate(R.layout.calllog_items, null);
		CallLogViewHolder holder = new CallLogViewHolder();
		holder.selectBox = (CheckBox) view.findViewById(R.id.item_select);
		holder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
		holder.headerText = (TextView) view.findViewById(R.id.header);
		holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
		holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		holder.headerLayout = (LinearLayout) view.findViewById(R.id.header_spec);
		holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
		view.setTag(holder);
		return view;
	}
}
