/*
 * Each name, prefixed with PROPAGATION_, must match a Spring propagation constant.
 */
package com.ralsalor.core.util;

/**
 * Transaction propagation for {@link RssBrokerUtils#doInTransaction}, named as Spring's.
 */
public enum TransactionPropagation {
	REQUIRED
}
