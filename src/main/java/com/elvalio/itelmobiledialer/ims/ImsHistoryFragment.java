/*
 * Fragment listing conversations with a cursor loader whose limit grows by 20. The loader records
 * the limit it asked for, onLoadFinished compares the returned count with it to tell whether all
 * rows are loaded and then restores the saved scroll position. The selection sets are filled by
 * the row listeners through the adapter and emptied after the checked conversations are deleted.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.HashMap;
import java.util.HashSet;

// Latest message of each conversation, 20 more each time the last row shows. The button enters
// selection mode, and pressed again deletes the checked conversations.
public final class ImsHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
	/**
	 * firstVisiblePosition and firstChildTop hold the scroll spot restored after each load;
	 * itemCount is the last load's row count and requested its limit.
	 */
	int firstVisiblePosition, firstChildTop, itemCount, requested;
	/**
	 * allLoaded turns true once a load returns fewer rows than requested.
	 */
	boolean selectionMode, allLoaded;
	ListView listView;
	HashSet<String> selectedNumbers = new HashSet<String>(), selectedGroupIds = new HashSet<String>();
	HashMap contactNames, contactImages;
	Bundle savedState;
	private ImsHistoryAdapter adapter;
	private Button editButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		savedState = state;
		View view = inflater.inflate(R.layout.ims_chat_history, container, false);
		listView = (ListView) view.findViewById(R.id.chat_history_list);
		listView.setEmptyView(view.findViewById(R.id.chat_history_empty));
		adapter = new ImsHistoryAdapter(this);
		listView.setAdapter(adapter);
		editButton = (Button) view.findViewById(R.id.chat_history_edit);
		editButton.setOnClickListener(this);
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	public Loader onCreateLoader(int id, Bundle args) {
		// Each new loader asks for 20 rows beyond the last count: after 20 rows loaded, the next
		// asks for 40.
		final int limit = requested = itemCount + 20;
		return new WatchedCursorLoader(getActivity()) {
			Cursor query() {
				return CallLogDatabase.getInstance(getContext()).getHistory(limit);
			}
		};
	}

	public void onLoadFinished(Loader loader, Object data) {
		Cursor c = (Cursor) data;
		itemCount = c.getCount();
		// Example: with 40 requested and 33 returned no older conversations remain; exactly 40
		// returned leaves more possible.
		allLoaded = itemCount < requested;
		adapter.swapCursor(c);
		// Puts the list back at the saved scroll spot after the cursor swap.
		listView.setSelectionFromTop(firstVisiblePosition, firstChildTop);
	}

	public void onLoaderReset(Loader loader) {
		adapter.swapCursor(null);
	}

	public void onClick(View v) {
		// The press that ends selection mode deletes every checked conversation, one-to-one ones
		// by number and groups by id, then empties both sets.
		if (selectionMode) {
			CallLogDatabase db = CallLogDatabase.getInstance(getActivity());
			for (String number : selectedNumbers)
				db.deleteConversation(number);
			for (String groupId : selectedGroupIds)
				db.deleteGroupConversation(groupId);
			selectedNumbers.clear();
			selectedGroupIds.clear();
		}
		// Selection mode always ends here when it was on; it starts only when the list has rows,
		// so with itemCount 0 a press leaves it off.
		selectionMode = !selectionMode && itemCount > 0;
		editButton.setText(selectionMode ? R.string.chat_delete_selected : R.string.chat_select);
		// Rows are rebound so they can reflect the new mode.
		adapter.notifyDataSetChanged();
	}
}
