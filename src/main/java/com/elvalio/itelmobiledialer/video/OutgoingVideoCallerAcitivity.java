package com.elvalio.itelmobiledialer.video;

import android.os.Bundle;
import android.view.View;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

public class OutgoingVideoCallerAcitivity extends IncomingVideoCallAcitivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.video_accept).setVisibility(View.GONE);
	}
}
