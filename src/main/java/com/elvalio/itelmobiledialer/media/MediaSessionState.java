package com.elvalio.itelmobiledialer.media;

// 0 no media, 1 media flowing.
public class MediaSessionState {
	public static volatile int state;
}
