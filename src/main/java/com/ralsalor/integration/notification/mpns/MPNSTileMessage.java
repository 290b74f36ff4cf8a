/*
 * Builds a tile body from an integer count and an escaped title; MPNSSenderTest expects target
 * token and class 1, for example count 3 and title Inbox.
 */
package com.ralsalor.integration.notification.mpns;

/**
 * A tile notification: a count and a title.
 */
public class MPNSTileMessage extends MPNSMessage {

	private final String title;
	private final int count;

	public MPNSTileMessage(String uri, String applicationId, String eventSourceId, String title, int count) {
		super(uri, applicationId, eventSourceId);
		this.title = title;
		this.count = count;
	}

	@Override
	public byte[] toMessage() {
		return notification("<wp:Tile><wp:Count>" + count + "</wp:Count><wp:Title>" + escape(title)
				+ "</wp:Title></wp:Tile>");
	}
}
