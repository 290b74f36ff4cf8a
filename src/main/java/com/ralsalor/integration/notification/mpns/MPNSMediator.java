/*
 * Receives MPNSSender's reports: a count per accepted message and each channel URI found expired.
 */
package com.ralsalor.integration.notification.mpns;

/**
 * What MPNSSender reports to: handed in by the caller that creates the sender.
 */
public interface MPNSMediator {

	void incrementMessageSentCount(String applicationId, String mediatorType, String eventSourceId);

	void expiredSubscription(String uri);
}
