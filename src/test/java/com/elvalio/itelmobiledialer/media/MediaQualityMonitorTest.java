/*
 * Checks that MediaQualityMonitor counts every packet, counts sequence gaps across the 65535-to-0
 * wrap and does not count late or repeated numbers as gaps.
 */
package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.*;

import org.junit.Test;

public class MediaQualityMonitorTest {
	@Test
	public void countsGapsAcrossTheWrapAndIgnoresLatePackets() {
		// The counters are static, so they are reset first.
		MediaQualityMonitor.lastSeq = -1;
		MediaQualityMonitor.packets = MediaQualityMonitor.missing = 0;
		// After 65535 the next expected number is 0, so 2 skips 0 and 1 (2 missing); the late 1,
		// the repeated 2 and then 3 add no gap, while all 6 are counted.
		for (int seq : new int[] {65534, 65535, 2, 1, 2, 3})
			MediaQualityMonitor.received(seq);
		assertEquals(6, MediaQualityMonitor.getPacketCount());
		assertEquals(2, MediaQualityMonitor.getMissingCount());
		MediaQualityMonitor.resetMissingCount();
		MediaQualityMonitor.resetPacketCount();
		assertEquals(0, MediaQualityMonitor.getPacketCount() + MediaQualityMonitor.getMissingCount());
	}
}
