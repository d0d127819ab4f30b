package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

public final class DtmfTonePlayer
{
	private final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	// Codes 0-9 are the digits, 10 is '*' and 11 is '#', as ToneGenerator.TONE_DTMF_* numbers them.
	public void playTone(int code)
	{
		generator.startTone(code, 150);
	}
}
