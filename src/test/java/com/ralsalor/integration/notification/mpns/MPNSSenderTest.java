/*
 * Drives MPNSSender against a mocked HttpClient that answers every request with one canned
 * response, then checks the posted requests and the mediator calls. send restubs the mock on each
 * call, so the latest response wins. It adds the three MPNS status headers unless
 * notificationStatus is null. The tests fix the return contract: -1 when a message is done (sent,
 * expired or failed), and 0 when it should be retried.
 */
package com.ralsalor.integration.notification.mpns;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** What MPNSSender posts, and its retry decision on each answer. */
public class MPNSSenderTest {

	private static final String URI = "http://127.0.0.1:8088/channel";
	/**
	 * Every XML body must begin with this prefix, the one MPNSMessage.notification writes.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?><wp:Notification xmlns:wp=\"WPNotification\">";

	private final HttpClient httpClient = mock(HttpClient.class);
	private final MPNSMediator mediator = mock(MPNSMediator.class);
	private final MPNSSender sender = new MPNSSender(mediator);
	/**
	 * The title and text contain &, < and >, so the post test also checks escaping.
	 */
	private final MPNSMessage toast = new MPNSToastMessage(URI, "app", "event", "Tom & Jerry", "<1 new>");

	private int send(MPNSMessage message, int status, String notificationStatus) throws IOException {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "reason");
		if (notificationStatus != null) {
			response.setHeader("X-NotificationStatus", notificationStatus);
			response.setHeader("X-DeviceConnectionStatus", "Connected");
			response.setHeader("X-SubscriptionStatus", "Active");
		}
		// The empty entity keeps getEntity() from returning null on the canned response.
		response.setEntity(new StringEntity(""));
		when(httpClient.execute(any(HttpUriRequest.class))).thenReturn(response);
		return sender.sendAndVerify(httpClient, message);
	}

	@Test
	public void eachKindIsPostedWithItsHeadersAndBody() throws IOException {
		send(toast, 200, "Received");
		send(new MPNSTileMessage(URI, "app", "event", "Inbox", 3), 200, "Received");
		send(new MPNSRawMessage(URI, "app", "event", "données"), 200, "Received");

		ArgumentCaptor<HttpPost> captor = ArgumentCaptor.forClass(HttpPost.class);
		// Three sends gave exactly three requests, so sendAndVerify did not retry on its own after
		// these 200 answers.
		verify(httpClient, times(3)).execute(captor.capture());
		List<HttpPost> posts = captor.getAllValues();
		assertPost(posts.get(0), "toast", "2",
				XML + "<wp:Toast><wp:Text1>Tom &amp; Jerry</wp:Text1><wp:Text2>&lt;1 new&gt;</wp:Text2></wp:Toast></wp:Notification>");
		assertPost(posts.get(1), "token", "1", XML + "<wp:Tile><wp:Count>3</wp:Count><wp:Title>Inbox</wp:Title></wp:Tile></wp:Notification>");
		// A null target means the raw post must carry no X-WindowsPhone-Target header at all; its
		// UTF-8 body must keep the é intact.
		assertPost(posts.get(2), null, "3", "données");
	}

	private static void assertPost(HttpPost post, String target, String notificationClass, String body) throws IOException {
		Header targetHeader = post.getFirstHeader("X-WindowsPhone-Target");
		assertEquals(target, targetHeader == null ? null : targetHeader.getValue());
		assertEquals(notificationClass, post.getFirstHeader("X-NotificationClass").getValue());
		// All three kinds, raw included, are expected to be sent as text/xml.
		assertEquals("text/xml", post.getFirstHeader("Content-Type").getValue());
		assertEquals(URI, post.getURI().toString());
		assertEquals(body, EntityUtils.toString(post.getEntity(), "UTF-8"));
	}

	@Test
	public void receivedAndSuppressedCountAsSent() throws IOException {
		assertEquals(-1, send(toast, 200, "Received"));
		assertEquals(-1, send(toast, 200, "Suppressed"));
		// Suppressed counts as sent, and both calls report the message's application and event ids
		// with mediator type Microsoft.
		verify(mediator, times(2)).incrementMessageSentCount("app", "Microsoft", "event");
	}

	@Test
	public void queueFullAndServiceUnavailableAreRetried() throws IOException {
		assertEquals(0, send(toast, 200, "QueueFull"));
		assertEquals(0, send(toast, 503, "Dropped"));
		// A 503 is retried even without MPNS status headers, so here the decision rests on the
		// HTTP status alone.
		assertEquals(0, send(toast, 503, null));
		// Retried sends report nothing to the mediator.
		verifyNoInteractions(mediator);
	}

	@Test
	public void notFoundExpiresTheSubscriptionAndOtherFailuresAreNotRetried() throws IOException {
		assertEquals(-1, send(toast, 404, "Dropped"));
		assertEquals(-1, send(toast, 500, "Dropped"));
		// From here on the client throws, and sendAndVerify is expected to return -1 instead of
		// passing the IOException on.
		when(httpClient.execute(any(HttpUriRequest.class))).thenThrow(new IOException("connection refused"));
		assertEquals(-1, sender.sendAndVerify(httpClient, toast));
		// Only the 404 expires the subscription; the 500 and the IOException end the message
		// without any mediator call.
		verify(mediator).expiredSubscription(URI);
		verifyNoMoreInteractions(mediator);
	}

	/**
	 * A message that is none of the three kinds must throw a RuntimeException, and the finally
	 * block checks that no request was sent first.
	 */
	@Test(expected = RuntimeException.class)
	public void anotherMessageKindThrowsBeforeAnyRequest() {
		try {
			sender.sendAndVerify(httpClient, new MPNSMessage(URI, "app", "event") {
				@Override
				public byte[] toMessage() {
					return new byte[0];
				}
			});
		} finally {
			verifyNoInteractions(httpClient);
		}
	}
}
