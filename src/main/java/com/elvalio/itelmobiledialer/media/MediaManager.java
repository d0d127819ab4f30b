/*
 * Runs one call's audio on two threads that share the caller's socket. One thread reads the
 * microphone in 160-sample blocks, packs each block as an RTP packet and sends it. The other
 * decodes arriving packets to the voice-call stream. stop() closes the socket, which ends both
 * loops, and each thread then releases its audio device.
 */
package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

// One call's audio: 20 ms PCMU (G.711 u-law) RTP packets over UDP, microphone to the far end and
// the far end to the earpiece.
public class MediaManager {
	static MediaManager instance;
	volatile boolean muted;
	DatagramSocket socket;

	public MediaManager(DialerService service) {
		instance = this;
	}

	// Takes over the call's RTP socket until stop().
	public static void start(DatagramSocket socket, InetSocketAddress remote) {
		instance.begin(socket, remote);
	}

	void begin(final DatagramSocket s, final InetSocketAddress remote) {
		socket = s;
		MediaSessionState.state = 1;
		MediaQualityMonitor.lastSeq = -1;
		new Thread() {
			public void run() {
				AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(3200, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
				// 160 samples at 8000 Hz make 20 ms; each packet holds a 12-byte header plus one
				// u-law byte per sample, 172 bytes in all.
				short[] pcm = new short[160];
				byte[] p = new byte[172];
				p[0] = (byte) 0x80;
				int ssrc = new Random().nextInt();
				for (int i = 0; i < 4; i++)
					p[8 + i] = (byte) (ssrc >> (24 - 8 * i));
				mic.startRecording();
				// Packet seq is due 20*seq ms after this moment, so packet 50 is due at 1000 ms;
				// the sleep below waits for that.
				long start = System.currentTimeMillis();
				try {
					for (int seq = 0; !s.isClosed(); seq++) {
						mic.read(pcm, 0, 160);
						int ts = seq * 160;
						// Only the low 16 bits of seq go out, so 65536 wraps to 0; the timestamp
						// grows by 160 per packet.
						p[2] = (byte) (seq >> 8);
						p[3] = (byte) seq;
						for (int i = 0; i < 4; i++)
							p[4 + i] = (byte) (ts >> (24 - 8 * i));
						for (int i = 0; i < 160; i++)
							p[12 + i] = muted ? (byte) 0xff : ulaw(pcm[i]);
						s.send(new DatagramPacket(p, p.length, remote));
						// on a device read() keeps the pace; this keeps it where read() returns at once
						Thread.sleep(Math.max(0, start + 20L * seq - System.currentTimeMillis()));
					}
				} catch (Exception e) {
				}
				mic.release();
			}
		}.start();
		new Thread() {
			public void run() {
				AudioTrack out = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM);
				out.play();
				byte[] b = new byte[1500];
				short[] pcm = new short[1500];
				try {
					while (true) {
						DatagramPacket d = new DatagramPacket(b, b.length);
						s.receive(d);
						MediaLinkState.state = 1;
						MediaQualityMonitor.received(((b[2] & 0xff) << 8) | (b[3] & 0xff));
						for (int i = 12; i < d.getLength(); i++)
							pcm[i - 12] = linear(b[i]);
						// There is one decoded sample per payload byte, so the count is the packet
						// length less the 12-byte header.
						out.write(pcm, 0, d.getLength() - 12);
					}
				} catch (Exception e) {
				}
				out.release();
			}
		}.start();
	}

	public void stop() {
		if (socket != null)
			socket.close();
		MediaSessionState.state = 0;
		MediaLinkState.state = 0;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	static byte ulaw(int s) {
		// For a negative int the shift keeps the sign bits, so bit 7 is set; non-negative samples
		// give 0.
		int sign = (s >> 8) & 0x80;
		if (sign != 0)
			s = -s;
		// The clamp keeps s plus the 0x84 bias at most 32767. For example, 0 becomes 132, which
		// gives exponent 0 and mantissa 0, so ulaw(0) is 0xff.
		s = Math.min(s, 32635) + 0x84;
		int exp = 7;
		for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1)
			exp--;
		return (byte) ~(sign | exp << 4 | ((s >> (exp + 3)) & 0x0f));
	}

	static short linear(byte u) {
		// Undoes the inversion, scales the mantissa by the exponent and removes the 132 bias; 0xff
		// gives x 0 and t 132, so the result is 0, the silence that muted packets carry.
		int x = ~u & 0xff, t = (((x & 0x0f) << 3) + 0x84) << ((x & 0x70) >> 4);
		return (short) ((x & 0x80) != 0 ? 0x84 - t : t - 0x84);
	}
}
