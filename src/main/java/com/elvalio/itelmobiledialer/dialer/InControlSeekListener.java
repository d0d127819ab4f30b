/*
 * Serves the call screen's level seek bars: on every progress change it has the screen clear that
 * bar's labels and light the one for the new level, while touches are ignored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

class InControlSeekListener implements SeekBar.OnSeekBarChangeListener {
	final CallFrameGUIActivity owner;

	InControlSeekListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	// Levels start at 1, so progress 0 lights the "_1" label.
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		owner.clearControlLabel(bar);
		owner.highlightControlLabel(bar, progress + 1);
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	public void onStopTrackingTouch(SeekBar bar) {
	}
}
