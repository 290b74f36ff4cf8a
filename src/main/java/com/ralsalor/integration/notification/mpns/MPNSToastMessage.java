/*
 * Builds a toast body with the title as Text1 and the text as Text2, both escaped, so "Tom &
 * Jerry" becomes Tom &amp; Jerry; MPNSSenderTest expects target toast and class 2.
 */
package com.ralsalor.integration.notification.mpns;

/**
 * A toast notification: a title and a text.
 */
public class MPNSToastMessage extends MPNSMessage {

	private final String title;
	private final String text;

	public MPNSToastMessage(String uri, String applicationId, String eventSourceId, String title, String text) {
		super(uri, applicationId, eventSourceId);
		this.title = title;
		this.text = text;
	}

	@Override
	public byte[] toMessage() {
		return notification("<wp:Toast><wp:Text1>" + escape(title) + "</wp:Text1><wp:Text2>" + escape(text)
				+ "</wp:Text2></wp:Toast>");
	}
}
