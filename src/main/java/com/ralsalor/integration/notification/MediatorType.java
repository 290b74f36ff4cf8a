/*
 * Names are passed on as strings; MPNSSenderTest expects "Microsoft".
 */
package com.ralsalor.integration.notification;

/**
 * The push notification services that messages are sent through.
 */
public enum MediatorType {
	Microsoft
}
