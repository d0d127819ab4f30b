/*
 * Passes each check or uncheck of the speaker toggle straight to the call screen's setSpeaker with
 * the new state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity owner;

	SpeakerCheckedListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		owner.setSpeaker(isChecked);
	}
}
