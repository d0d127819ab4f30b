/*
 * A null recorder means idle. A press then builds a recorder that writes AMR to a new file in app
 * storage. The next press stops it and passes the path, or null, to the hosting activity. Pausing
 * the fragment stops any recording under way without handing it over.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.File;
import java.io.IOException;

// One button: the first press records a voice note, the second stops and hands its file over.
public final class SoundRecorderFragment extends Fragment implements View.OnClickListener {
	private MediaRecorder recorder;
	private String path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		Button button = new Button(getActivity());
		button.setText(R.string.chat_record);
		button.setOnClickListener(this);
		return button;
	}

	public void onClick(View v) {
		if (recorder == null) {
			// The current milliseconds give each note its own file name.
			path = new File(getActivity().getFilesDir(), "voice_" + System.currentTimeMillis() + ".amr").getPath();
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, file, then prepare and
			// start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			try {
				recorder.prepare();
				recorder.start();
				((Button) v).setText(R.string.chat_stop_send);
			} catch (IOException e) {
				// A failed prepare leaves the fragment idle with its label unchanged, so the next
				// press tries again.
				recorder.release();
				recorder = null;
			}
		} else {
			((Button) v).setText(R.string.chat_record);
			((AudioRecordListener) getActivity()).onAudioRecorded(stop());
		}
	}

	// The recorded file, or null when it is too short to keep.
	private String stop() {
		try {
			recorder.stop();
			return path;
		} catch (RuntimeException e) {
			new File(path).delete();
			return null;
		} finally {
			// Runs on both paths, so the next press always builds a new recorder.
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (recorder != null)
			stop();
	}
}
