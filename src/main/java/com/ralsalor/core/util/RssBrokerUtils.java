/*
 * Builds one Spring context from ralsalor-context.xml on first use, and runs callbacks in
 * transactions of its PlatformTransactionManager. getBeanFactory is synchronized, so concurrent
 * first calls build only one context.
 */
package com.ralsalor.core.util;

import java.security.PrivilegedAction;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Access to the project's Spring context and its transactions.
 */
public class RssBrokerUtils {

	private static BeanFactory beanFactory;

	/** The Spring context, loaded from the classpath at the first call. */
	public static synchronized BeanFactory getBeanFactory() {
		if (beanFactory == null) {
			beanFactory = new ClassPathXmlApplicationContext("ralsalor-context.xml");
		}
		return beanFactory;
	}

	/** Runs the action in a transaction with the given propagation and returns its result. */
	public static <T> T doInTransaction(TransactionPropagation propagation, PrivilegedAction<T> action) {
		TransactionTemplate template = new TransactionTemplate(getBeanFactory().getBean(PlatformTransactionManager.class));
		// REQUIRED becomes PROPAGATION_REQUIRED, a Spring constant name; a name Spring does not
		// know makes this throw IllegalArgumentException.
		template.setPropagationBehaviorName("PROPAGATION_" + propagation.name());
		return template.execute(status -> action.run());
	}
}
