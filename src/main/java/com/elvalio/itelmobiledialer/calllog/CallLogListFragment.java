/*
 * Lists call-log entries through a loader and a CallLogListAdapter, with single-row deletion from
 * a context menu and multi-row deletion from an edit mode driven by a select-all checkbox and a
 * take-action button. onActivityCreated builds the list and posts a runnable that starts the
 * loader. onLoadFinished swaps each new cursor in and tracks whether paging still adds rows. The
 * package-visible fields are shared with the adapter and helper classes: scroll position,
 * selection, row counts, the end flag and the edit flag.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

public final class CallLogListFragment extends Fragment
implements LoaderManager.LoaderCallbacks, View.OnClickListener
{
	final int pageSize = 50;
	/**
	 * Row count of the newest load, checked against lastRowCount after each load.
	 */
	int rowCount = 0;
	private int lastRowCount = 0;
	/**
	 * Static, so every instance shares the most recent bundle passed to onCreateView or
	 * onActivityCreated.
	 */
	static Bundle savedState = null;
	ListView listView = null;
	Handler handler = null;
	CallLogListAdapter adapter;
	/**
	 * Scroll position saved during binding and applied when a reload adds rows.
	 */
	int firstVisible = 0;
	int scrollTop = 0;
	/**
	 * Starts at 1 and rises by one each time a load brings more rows.
	 */
	int loadCount = 1;
	boolean reachedEnd = false;
	/**
	 * Ids of checked rows, recreated empty in each onCreateView.
	 */
	ArrayList selectedIds = null;
	private boolean pendingLoad = false;
	Cursor cursor = null;
	boolean editMode = false;
	private LinearLayout selectAllHeader;
	CheckBox selectAllBox;

	/**
	 * Requires the hosting activity's parent to be a RootActivity; any other parent makes the cast
	 * fail.
	 */
	static void dial(CallLogListFragment fragment, String number) {
		((RootActivity)fragment.getActivity().getParent()).dial(number);
	}
	public final void onLoadFinished(Loader loader, Object data) {
		adapter.swapCursor((Cursor) data);
		// An unchanged count means the last reload found nothing more. For example, 150 rows twice
		// sets reachedEnd, while going from 100 to 150 restores the scroll position and clears the
		// flag.
		if (rowCount != lastRowCount) {
			listView.setSelectionFromTop(firstVisible, scrollTop);
			lastRowCount = rowCount;
			loadCount += 1;
			reachedEnd = false;
		} else {
			reachedEnd = true;
		}
	}

	private ViewGroup rootView = null;

	public final boolean onContextItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.delete_item:
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuItem.getMenuInfo();
			if (menuInfo != null) {
				// Single-row delete: the selected row's id becomes the id string.
				CallLogDatabase.getInstance(getActivity()).deleteCallLogs("" + menuInfo.id);
			}
			return true;
		default:
			return super.onContextItemSelected(menuItem);
		}
	}

	public final void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}

	// Toggles edit mode; only enters it when there are call log rows.
	public final void toggleEditMode() {
		if (!editMode) {
			// An empty log never enters edit mode; cursor must be set before this is called.
			if (cursor.getCount() == 0)
				return;
			editMode = true;
			selectAllHeader.setVisibility(View.VISIBLE);
			selectAllBox.setChecked(false);
			// Switches the activity's delete button to its edit-mode icon.
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
			adapter.notifyDataSetChanged();
			return;
		}
		exitEditMode();
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		savedState = bundle;
		rootView = ((ViewGroup)inflater.inflate(R.layout.calllog_main, null));
		((Button)rootView.findViewById(R.id.take_action)).setOnClickListener(this);
		selectAllHeader = ((LinearLayout)rootView.findViewById(R.id.select_all_header));
		selectAllBox = ((CheckBox)rootView.findViewById(R.id.edit_option_select_all));
		selectAllBox.setOnClickListener(new CallLogListSelectAllListener(this));
		selectedIds = new ArrayList();
		return rootView;
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.take_action:
			String selectedString = "";
			for (int i = 0; i < selectedIds.size(); i++) {
				// The first id starts the string and later ones are appended after a comma, so 3
				// and 8 give "3,8".
				if (selectedString.length() == 0) {
					selectedString = "" + selectedIds.get(i);
				} else {
					selectedString = selectedString + "," + selectedIds.get(i);
				}
			}
			// A checked select-all box wins over the individual selection.
			if (selectAllBox.isChecked()) {
				CallLogDatabase.getInstance(getActivity()).deleteAllCallLogEntries();
			} else {
				CallLogDatabase.getInstance(getActivity()).deleteCallLogs(selectedString);
			}
			selectAllHeader.setVisibility(View.GONE);
			selectAllBox.setChecked(false);
			adapter.notifyDataSetChanged();
			// The select-all header is hidden above regardless; exitEditMode then clears the flag
			// and resets the delete icon.
			exitEditMode();
			break;
		}
	}

	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	public final void exitEditMode() {
		if (editMode) {
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			adapter.notifyDataSetChanged();
		}
	}

	public final Loader onCreateLoader(int id, Bundle args) {
		// The id and args are not read; each call builds a new list cursor loader.
		return new CallLogListCursorLoader(this, getActivity());
	}

	public final void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		savedState = bundle;
		// onActivityCreated runs on the main thread, so this handler runs the posted name and
		// photo tasks there, where they update views.
		handler = new Handler();
		listView = ((ListView)rootView.findViewById(R.id.list_call_logs));
		adapter = new CallLogListAdapter(this);
		listView.setAdapter(adapter);
		registerForContextMenu(listView);
		// Deferred by posting, so loading begins after this callback completes.
		handler.post(new CallLogListLoaderStarter(this));
	}

	public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, contextMenu);
	}

	public final void onResume() {
		super.onResume();
		// Edit mode is always left when the fragment resumes.
		exitEditMode();
	}
}
