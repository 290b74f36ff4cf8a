/*
 * Static wrappers over Spring's JpaTemplate, shared by the DAOs so named queries and writes go
 * through one place.
 */
package com.ralsalor.server.database.api;

import java.util.List;

import org.springframework.orm.jpa.JpaTemplate;

/**
 * Shared JPA operations of the DAOs.
 */
public class JpaDaoHelper {

	/**
	 * Runs the named query with the given values as its positional parameters ?1, ?2, ...
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> executeQuery(JpaTemplate template, String queryName, Object... params) {
		return template.findByNamedQuery(queryName, params);
	}

	/**
	 * Inserts the entity, or updates the record with the same id.
	 */
	public static void saveOrUpdate(JpaTemplate template, Object entity) {
		// The managed copy that merge returns is dropped, so the entity passed in stays detached.
		template.merge(entity);
	}
}
