/*
 * Passes each check or uncheck of the sound toggle straight to the call screen's setSoundDisabled
 * with the new state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity owner;

	SoundCheckedListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		owner.setSoundDisabled(isChecked);
	}
}
