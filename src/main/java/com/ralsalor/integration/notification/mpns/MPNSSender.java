/*
 * Sends one push message to its endpoint over HTTP and turns the reply into a retry decision for
 * the caller. sendAndVerify chooses request headers by the message's concrete type, posts the
 * message bytes, then reads the status code and the X-NotificationStatus header to decide between
 * retry and give-up. Along the way it reports delivered messages and expired subscriptions to the
 * shared mediator, and in all cases it consumes any response body before returning.
 */
package com.ralsalor.integration.notification.mpns;

import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.integration.notification.MediatorType;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public class MPNSSender {

	/** Logger for this class. */
	private static final RalsalorServerLogger logger = new RalsalorServerLogger(MPNSSender.class, RalsalorLogger.MessagesBundles.CORE);
	
	/**
	 * Receives the sent-count increments and the expired-subscription callbacks; it is set once in
	 * the constructor.
	 */
	private final MPNSMediator mediator;

	public MPNSSender(final MPNSMediator mediator) {
		
		this.mediator = mediator;
	}
	
	public void destroy() {
		
	}
	
	/**
	 * Returns true for every message without inspecting it.
	 */
	public boolean isClear(final MPNSMessage message) {
		
		return true;
	}
	
	/**
	 * Returns 0 when the caller should retry and -1 when it should not; failed transport calls
	 * also yield -1.
	 */
	public int sendAndVerify(final HttpClient httpClient, final MPNSMessage message) {
		
		HttpPost post = new HttpPost(message.uri());
		
		byte[] bytes = message.toMessage();
		
		post.setHeader("Content-Type", "text/xml");
		
		// Only tile, raw and toast messages are accepted; any other type throws before a request
		// is built or sent.
		if (message instanceof MPNSTileMessage) {
			post.setHeader("X-WindowsPhone-Target", "token");
			post.setHeader("X-NotificationClass", "1");
		} else if (message instanceof MPNSRawMessage) {
			post.setHeader("X-NotificationClass", "3");
		} else if (message instanceof MPNSToastMessage) {
			post.setHeader("X-WindowsPhone-Target", "toast");
			post.setHeader("X-NotificationClass", "2");
		} else {
			throw new RuntimeException("Unsupported MPNS message type");
		}
		
		post.setEntity(new ByteArrayEntity(bytes));
		
		HttpResponse httpResponse = null;
		
		try {
			httpResponse = httpClient.execute(post);

			StatusLine statusLine = httpResponse.getStatusLine();

			// Each header value is null when the reply lacks it, which is why the comparisons
			// below call equals on the constant string.
			String notificationStatus = httpResponse.containsHeader("X-NotificationStatus") ? httpResponse.getFirstHeader("X-NotificationStatus").getValue() : null;
			String deviceConnectionStatus = httpResponse.containsHeader("X-DeviceConnectionStatus") ? httpResponse.getFirstHeader("X-DeviceConnectionStatus").getValue() : null;
			String subscriptionStatus = httpResponse.containsHeader("X-SubscriptionStatus") ? httpResponse.getFirstHeader("X-SubscriptionStatus").getValue() : null;
			
			if (logger.isDebugEnabled()) {
				logger.debug("sendAndVerify", "uri: '" + message.uri() + "',status: '" + 
						statusLine.toString() + "', notificationStatus: '" + notificationStatus + 
						"', deviceConnectionStatus: '" + deviceConnectionStatus +
						"', subscriptionStatus: " + subscriptionStatus);
			}

			switch (statusLine.getStatusCode()) {
			case HttpStatus.SC_OK:
				// Both Received and Suppressed count as a sent message; QueueFull is the only 200
				// reply that asks for a retry, and any other value is logged and dropped.
				if ("Received".equals(notificationStatus)) {
					mediator.incrementMessageSentCount(message.applicationId(), MediatorType.Microsoft.name(), message.eventSourceId());
					
					return -1; // no retry
				} else if ("QueueFull".equals(notificationStatus)) {
					return 0; //retry
				} else if ("Suppressed".equals(notificationStatus)) {
					mediator.incrementMessageSentCount(message.applicationId(), MediatorType.Microsoft.name(), message.eventSourceId());
					
					return -1; // no retry
				} else {
					logger.error("sendAndVerify", "logger.errorSendingMPNSPushUnrecognizedResponse");
					return -1;
				}
			case HttpStatus.SC_BAD_REQUEST:
				logger.error("sendAndVerify", "logger.errorSendingMPNSPush", statusLine.getReasonPhrase());
				return -1;
			case HttpStatus.SC_UNAUTHORIZED:
				logger.error("sendAndVerify", "logger.errorSendingMPNSPush", statusLine.getReasonPhrase());
				return -1;
			case HttpStatus.SC_NOT_FOUND:
				// A 404 marks the subscription at this uri as expired through the mediator rather
				// than logging an error.
				mediator.expiredSubscription(message.uri());
				
				return -1;
			case HttpStatus.SC_METHOD_NOT_ALLOWED:
				logger.error("sendAndVerify", "logger.errorSendingMPNSPush", statusLine.getReasonPhrase());
				return -1;
			case HttpStatus.SC_NOT_ACCEPTABLE:
				logger.warn("sendAndVerify", "logger.errorSendingMPNSPushLimit");
				
				return -1;
			case HttpStatus.SC_PRECONDITION_FAILED:
				if (logger.isDebugEnabled()) {
					logger.debug("sendAndVerify", "Device is in inactive state, push message rejected for push endpoint " + message.uri());
				}
				
				return -1; // no retry
			// 503 is the only non-200 status that asks for a retry.
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				return 0;  // retry
			default:
				logger.error("sendAndVerify", "logger.errorSendingMPNSPushUnrecognizedResponse");
				return -1;
			}
		} catch (ClientProtocolException e) {
			logger.error(e, "sendAndVerify", "logger.errorSendingMPNSPush", e.getLocalizedMessage());
		} catch (IOException e) {
			logger.error(e, "sendAndVerify", "logger.errorSendingMPNSPush", e.getLocalizedMessage());
		} finally {
			// httpResponse stays null when execute threw, so the body is consumed only when a
			// reply actually arrived.
			if (httpResponse != null) {
	            try {
	            	httpResponse.getEntity().consumeContent();
	            } catch (IOException e) {
	                logger.error(e, "sendAndVerify", "logger.errorSendingMPNSPush", e.getLocalizedMessage());
	            }
			}
		}
		
		// Reached only after a caught exception, since every switch branch returns.
		return -1;
	}
}
