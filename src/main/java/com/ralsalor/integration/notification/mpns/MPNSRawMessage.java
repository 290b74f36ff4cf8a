/*
 * Sends the payload's UTF-8 bytes with no XML wrapper and no escaping; MPNSSenderTest expects
 * notification class 3 and no X-WindowsPhone-Target header.
 */
package com.ralsalor.integration.notification.mpns;

import java.nio.charset.StandardCharsets;

/**
 * A raw notification: a payload handed to the application as it is.
 */
public class MPNSRawMessage extends MPNSMessage {

	private final String payload;

	public MPNSRawMessage(String uri, String applicationId, String eventSourceId, String payload) {
		super(uri, applicationId, eventSourceId);
		this.payload = payload;
	}

	@Override
	public byte[] toMessage() {
		return payload.getBytes(StandardCharsets.UTF_8);
	}
}
