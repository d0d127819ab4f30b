/*
 * Callback interface that hands its implementer the path of a recorded audio file.
 */
package com.elvalio.itelmobiledialer.ims;

interface AudioRecordListener {
	void onAudioRecorded(String path);
}
