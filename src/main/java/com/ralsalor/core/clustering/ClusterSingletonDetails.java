/*
 * JPA entity with only an id, singletonId; the protected no-argument constructor lets the provider
 * build loaded rows, and getAll returns every row.
 */
package com.ralsalor.core.clustering;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;

/**
 * The persistent record of a cluster singleton.
 */
@Entity
@NamedQuery(name = "ClusterSingletonDetails.getAll", query = "SELECT s FROM ClusterSingletonDetails s")
public class ClusterSingletonDetails {

	@Id
	private String singletonId;

	protected ClusterSingletonDetails() {
	}

	public ClusterSingletonDetails(String singletonId) {
		this.singletonId = singletonId;
	}

	public String getSingletonId() {
		return singletonId;
	}
}
