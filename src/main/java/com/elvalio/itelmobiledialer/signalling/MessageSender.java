package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.data.ChatMessage;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.newMessaging.Message;

import java.util.Map;

// Sends a chat message to its number, or to its group when groupId is set. A message without a
// call id is new: it is stored first (status -1) and marked 200 once the switch takes it. A stored
// file row ("[file]:" and its path) is sent again as that file.
public class MessageSender {
	final SIPProvider provider;

	MessageSender(SIPProvider provider) {
		this.provider = provider;
	}

	public void send(ChatMessage m) {
		boolean group = m.groupId != null && m.groupId.length() > 0;
		final String callId = m.callId == null || m.callId.length() == 0 ? SIPProvider.id() : m.callId;
		if (m.callId == null || m.callId.length() == 0)
			provider.service.saveOutgoingMessage(new Message(m.number, provider.user, m.content, callId, group ? m.groupId : "", "", "",
					m.timestamp > 0 ? m.timestamp : System.currentTimeMillis()), m.content);
		else if (m.content.startsWith("[file]:")) {
			provider.sendFile(m.number, m.content.substring(7), callId);
			return;
		}
		provider.message(group ? m.groupId : m.number, callId, group ? "X-Group: " + m.groupId + "\r\n" : "", m.content, sent(callId));
	}

	// The switch's answer to a message or file: 200 marks its row sent.
	SIPProvider.Answer sent(final String callId) {
		return new SIPProvider.Answer() {
			public void on(Map<String, String> a) {
				if (SIPProvider.code(a) == 200)
					CallLogDatabase.getInstance(provider.service).updateMessageStatus(callId, 200);
			}
		};
	}
}
