/*
 * Fragment showing every emoticon's emoji in a six-column grid; a tap reports the item's position
 * to the hosting activity, which must implement EmoticonSelectListener or the cast in onItemClick
 * throws.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonList;

import java.util.ArrayList;

// Grid of the emoticons; a tap hands its position to the activity.
public final class EmoPadFragment extends Fragment implements AdapterView.OnItemClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		ArrayList<String> faces = new ArrayList<String>();
		// Grid order follows EmoticonList.emoticons, so a reported position indexes that same
		// list.
		for (Object e : EmoticonList.emoticons)
			faces.add(((Emoticon) e).emoji);
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(6);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, faces));
		grid.setOnItemClickListener(this);
		return grid;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((EmoticonSelectListener) getActivity()).onEmoticonSelected(position);
	}
}
