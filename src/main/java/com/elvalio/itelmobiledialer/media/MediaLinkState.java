package com.elvalio.itelmobiledialer.media;

// 0 no packet heard yet, 1 the far end's packets arrive.
public class MediaLinkState {
	public static volatile int state;
}
