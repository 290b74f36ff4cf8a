/*
 * Base of the MPNS notification kinds: it holds the channel URI and the two ids the sender reports
 * with, while each subclass builds its body in toMessage.
 */
package com.ralsalor.integration.notification.mpns;

import java.nio.charset.StandardCharsets;

/**
 * One MPNS notification for the device channel at its URI.
 */
public abstract class MPNSMessage {

	private final String uri;
	private final String applicationId;
	private final String eventSourceId;

	protected MPNSMessage(String uri, String applicationId, String eventSourceId) {
		this.uri = uri;
		this.applicationId = applicationId;
		this.eventSourceId = eventSourceId;
	}

	public String uri() {
		return uri;
	}

	public String applicationId() {
		return applicationId;
	}

	public String eventSourceId() {
		return eventSourceId;
	}

	public abstract byte[] toMessage();

	/** The UTF-8 bytes of a wp:Notification document around the given element. */
	protected static byte[] notification(String element) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><wp:Notification xmlns:wp=\"WPNotification\">"
				+ element + "</wp:Notification>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Only &, < and > are escaped, which is enough for element text; & goes first so the & of the
	 * other entities is not escaped twice, and a null text throws NullPointerException.
	 */
	protected static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
