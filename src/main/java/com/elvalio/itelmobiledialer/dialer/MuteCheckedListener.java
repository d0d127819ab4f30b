/*
 * Passes each check or uncheck of the mute toggle straight to the call screen's setMute with the
 * new state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity owner;

	MuteCheckedListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		owner.setMute(isChecked);
	}
}
