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
		service.serviceHandler.post(() -> handle(b.keySet().iterator().next(), b.get(b.keySet().iterator().next())));
	}

	void handle(String key, Object value) {
		DialerService s = service;
		String v = value instanceof String ? (String) value : null;
		String[] a = value instanceof String[] ? (String[]) value : null;
		switch (key) {
		case "startcall": DialerService.dial(s, v, 0); return;
		case "startvideocall": DialerService.dial(s, v, 1); return;
		case "startsms": DialerService.openSms(s, v); return;
		case "startims": DialerService.openChat(s, v); return;
		case "changestatus": s.postPresenceStatus(s.prefs.getString("presence_status", "available")); return;
		}
		SIPProvider p = s.sipProvider;
		if (p == null)
			return;
		AudioManager am = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
		boolean on = v != null && v.startsWith("start");
		switch (key) {
		case "from_call":
			if (v.equals("accept"))
				p.answer();
			else if (v.equals("reject"))
				p.hangUp();
			else if (v.endsWith("_mute"))
				s.setMediaMuted(on);
			else if (v.endsWith("_speaker"))
				am.setSpeakerphoneOn(on);
			else if (v.endsWith("_sound"))
				am.setStreamMute(AudioManager.STREAM_VOICE_CALL, !on);
			else if (v.endsWith("_bluetooth")) {
				if (on)
					am.startBluetoothSco();
				else
					am.stopBluetoothSco();
				am.setBluetoothScoOn(on);
			}
			break;
		case "send_dtmf": p.sendDtmf(v.charAt(0)); break;
		case "outgoingmessage":
		case "outgoinggroupmessage":
			ChatMessage m = new ChatMessage();
			boolean group = key.equals("outgoinggroupmessage");
			m.number = group ? s.getUsername() : a[0];
			m.groupId = group ? a[0] : "";
			m.content = a[1];
			m.timestamp = System.currentTimeMillis();
			m.status = -1;
			m.read = 1;
			p.messageSender.send(m);
			break;
		case "outgoingfile": p.sendFile(a[0], a[1]); break;
		case "creategroup": p.createGroup(a[0], a[1]); break;
		case "changegroupname": p.renameGroup(a[0], a[1]); break;
		case "addgroupmember": p.addGroupMembers(a[0], a[1]); break;
		case "removegroupmember": p.removeGroupMembers(a[0], a[1]); break;
		case "leavegroup": p.leaveGroup(v); break;
		}
	}
}
