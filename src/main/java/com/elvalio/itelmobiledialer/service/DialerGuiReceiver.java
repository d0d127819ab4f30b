/*
 * Each broadcast takes its first extra's key as the command and that extra's value as the
 * argument, and runs handle on the service handler. handle first tries the commands that need no
 * SIP provider (calls, SMS, chat, status change). If a provider exists it then handles audio
 * controls, DTMF, messages, files and group changes; unknown keys do nothing.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.data.ChatMessage;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

// Requests of the screens, one extra per intent, carried out on the service's handler thread.
final class DialerGuiReceiver extends BroadcastReceiver {
	final DialerService service;

	DialerGuiReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle b = intent.getExtras();
		// The Bundle must be non-null and non-empty; with several extras only the first key in the
		// Bundle's iteration order is used, and both iterator() calls yield that same key.
		service.serviceHandler.post(() -> handle(b.keySet().iterator().next(), b.get(b.keySet().iterator().next())));
	}

	void handle(String key, Object value) {
		DialerService s = service;
		// The value's type picks the argument form: a String for most commands, a two-element
		// String[] for messages, files and most group changes; any other type leaves both null.
		String text = value instanceof String ? (String) value : null;
		String[] args = value instanceof String[] ? (String[]) value : null;
		switch (key) {
		case "startcall": DialerService.dial(s, text, 0); return;
		case "startvideocall": DialerService.dial(s, text, 1); return;
		case "startsms": DialerService.openSms(s, text); return;
		case "startims": DialerService.openChat(s, text); return;
		// Posts the stored presence preference, default "available", and ignores the broadcast
		// value.
		case "changestatus": s.postPresenceStatus(s.prefs.getString("presence_status", "available")); return;
		}
		SIPProvider p = s.sipProvider;
		if (p == null)
			return;
		AudioManager am = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
		// Texts that start with "start" switch a feature on, and any other prefix switches it off;
		// for example "start_mute" mutes.
		boolean on = text != null && text.startsWith("start");
		switch (key) {
		case "from_call":
			// text must be non-null here; "accept" and "reject" are exact matches checked before
			// the suffix tests.
			if (text.equals("accept"))
				p.answer();
			else if (text.equals("reject"))
				p.hangUp();
			else if (text.endsWith("_mute"))
				s.setMediaMuted(on);
			else if (text.endsWith("_speaker"))
				am.setSpeakerphoneOn(on);
			else if (text.endsWith("_sound"))
				am.setStreamMute(AudioManager.STREAM_VOICE_CALL, !on);
			else if (text.endsWith("_bluetooth")) {
				// SCO is started or stopped first, then the route flag is set to match.
				if (on)
					am.startBluetoothSco();
				else
					am.stopBluetoothSco();
				am.setBluetoothScoOn(on);
			}
			break;
		// Only the first character of text is sent, so empty text throws.
		case "send_dtmf": p.sendDtmf(text.charAt(0)); break;
		case "outgoingmessage":
		case "outgoinggroupmessage":
			ChatMessage message = new ChatMessage();
			boolean group = key.equals("outgoinggroupmessage");
			// A group message carries the own username as its number and args[0] as its group id;
			// a one-to-one message uses args[0] as the number and an empty group id.
			message.number = group ? s.getUsername() : args[0];
			message.groupId = group ? args[0] : "";
			message.content = args[1];
			message.timestamp = System.currentTimeMillis();
			message.status = -1;
			message.read = 1;
			p.messageSender.send(message);
			break;
		case "outgoingfile": p.sendFile(args[0], args[1]); break;
		case "creategroup": p.createGroup(args[0], args[1]); break;
		case "changegroupname": p.renameGroup(args[0], args[1]); break;
		case "addgroupmember": p.addGroupMembers(args[0], args[1]); break;
		case "removegroupmember": p.removeGroupMembers(args[0], args[1]); break;
		// leavegroup takes a single String, unlike the other group commands, which take args[0]
		// and args[1].
		case "leavegroup": p.leaveGroup(text); break;
		}
	}
}
