package com.ralsalor.core.util;

import org.springframework.transaction.TransactionDefinition;

/**
 * Transaction propagation for {@link RssBrokerUtils#doInTransaction}, mapped to Spring's.
 */
public enum TransactionPropagation {

	REQUIRED(TransactionDefinition.PROPAGATION_REQUIRED);

	final int springPropagation;

	TransactionPropagation(int springPropagation) {
		this.springPropagation = springPropagation;
	}
}
