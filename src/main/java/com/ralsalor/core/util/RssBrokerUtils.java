package com.ralsalor.core.util;

import java.security.PrivilegedAction;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Access to the project's Spring context and to its transactions.
 */
public class RssBrokerUtils {

	public static final String CONTEXT_FILE = "ralsalor-context.xml";

	private static BeanFactory beanFactory;

	/**
	 * The Spring context, loaded from {@link #CONTEXT_FILE} on the classpath at the first call.
	 */
	public static synchronized BeanFactory getBeanFactory() {
		if (beanFactory == null) {
			beanFactory = new ClassPathXmlApplicationContext(CONTEXT_FILE);
		}
		return beanFactory;
	}

	/**
	 * Runs the action in a transaction of the context's transaction manager with the given
	 * propagation, and returns its result.
	 */
	public static <T> T doInTransaction(TransactionPropagation propagation, final PrivilegedAction<T> action) {
		TransactionTemplate template = new TransactionTemplate(getBeanFactory().getBean(PlatformTransactionManager.class));
		template.setPropagationBehavior(propagation.springPropagation);
		return template.execute(status -> action.run());
	}
}
