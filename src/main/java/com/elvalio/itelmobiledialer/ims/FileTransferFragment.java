/*
 * Fragment offering the file sources in a plain text list; the hosting activity receives the
 * tapped position and must implement MediaPickListener, or the cast in onItemClick throws.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Photo, video, gallery image or file: the row's position is the id onMediaPicked expects.
public final class FileTransferFragment extends Fragment implements AdapterView.OnItemClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		ListView list = new ListView(getActivity());
		// Labels come from the chat_file_sources resource, so its entry order, not this code,
		// fixes which position means which source.
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.chat_file_sources)));
		list.setOnItemClickListener(this);
		return list;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MediaPickListener) getActivity()).onMediaPicked(position);
	}
}
