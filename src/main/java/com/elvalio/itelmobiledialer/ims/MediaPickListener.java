/*
 * Implemented by the activity hosting FileTransferFragment; receives the tapped source row's
 * position.
 */
package com.elvalio.itelmobiledialer.ims;

interface MediaPickListener {
	void onMediaPicked(int id);
}
