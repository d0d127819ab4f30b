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
	public View a(LayoutInflater inflater, ViewGroup container, Bundle state) {
		ListView list = new ListView(i());
		list.setAdapter(new ArrayAdapter<String>(i(), android.R.layout.simple_list_item_1, j().getStringArray(R.array.chat_file_sources)));
		list.setOnItemClickListener(this);
		return list;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MediaPickListener) i()).onMediaPicked(position);
	}
}
