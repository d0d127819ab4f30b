/*
 * Outgoing variant of the video screen. It inherits the listening and end handling, hides accept,
 * and seeds the status line from the service's last known status.
 */
package com.elvalio.itelmobiledialer.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

public class OutgoingVideoCallerAcitivity extends IncomingVideoCallAcitivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An outgoing call has nothing to accept.
		findViewById(R.id.video_accept).setVisibility(View.GONE);
		// The status the call reached before this screen listened.
		if (DialerService.callStatus != null)
			((TextView) findViewById(R.id.video_status)).setText(DialerService.callStatus);
	}
}
