package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

// Hides the quality bar again in case a duration update showed it after the call ended.
final class HideQualityRunnable implements Runnable {
	final CallFrameGUIActivity owner;

	HideQualityRunnable(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void run() {
		owner.qualityBar.setVisibility(View.INVISIBLE);
	}
}
