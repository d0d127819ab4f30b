/*
 * Counts arriving RTP packets and, from 16-bit sequence gaps, the packets skipped; both counts
 * grow until reset.
 */
package com.elvalio.itelmobiledialer.media;

// RTP packets received and sequence numbers skipped since the last reading.
public class MediaQualityMonitor {
	static volatile int packets, missing, lastSeq = -1;

	static synchronized void received(int seq) {
		// The gap is taken modulo 65536: lastSeq 65535 then seq 1 gives gap 2, so one packet is
		// missing. A gap of 0 (a duplicate) or of 0x8000 and up (a late packet) leaves lastSeq
		// unchanged, but the packet is still counted.
		int gap = (seq - lastSeq) & 0xffff;
		if (lastSeq < 0 || gap > 0 && gap < 0x8000) {
			if (lastSeq >= 0)
				missing += gap - 1;
			lastSeq = seq;
		}
		packets++;
	}

	public static int getPacketCount() { return packets; }
	public static int getMissingCount() { return missing; }
	public static void resetMissingCount() { missing = 0; }
	public static void resetPacketCount() { packets = 0; }
}
