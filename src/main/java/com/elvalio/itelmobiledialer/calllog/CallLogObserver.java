package com.elvalio.itelmobiledialer.calllog;

import android.database.ContentObserver;
import android.os.Handler;

import com.elvalio.itelmobiledialer.data.CallState2;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.service.DialerService;

// The phone logs a call when it ends: a pending call-through call is then put in the app's log.
public class CallLogObserver extends ContentObserver {
	final DialerService service;
	final CallState2 callState;

	public CallLogObserver(Handler handler, DialerService service, CallState2 callState) {
		super(handler);
		this.service = service;
		this.callState = callState;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (callState.type == 3) {
			callState.type = -1;
			CallLogDatabase.getInstance(service).insertCallLog(callState.number, 3, callState.startTime,
					System.currentTimeMillis() - callState.startTime);
		}
	}
}
