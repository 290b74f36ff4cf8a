/*
 * Names the bundles RalsalorServerLogger resolves its message keys from.
 */
package com.ralsalor.common.log;

/**
 * The server's message bundles: properties files of the same name on the classpath.
 */
public class RalsalorLogger {

	public enum MessagesBundles {
		CORE
	}
}
