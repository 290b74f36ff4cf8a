/*
 * JPA entity holding one adapter's hash, keyed by deployableKey. Its fields are set only by the
 * constructor, so a changed hash is stored as a new instance with the same key.
 */
package com.ralsalor.gadgets.bean;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Synchronization data of a deployed adapter: its key and hash.
 */
@Entity
@NamedQueries({
	// The key is positional parameter ?1, the first value passed to JpaDaoHelper.executeQuery.
	@NamedQuery(name = "AdapterSynchronizationData.getByKey",
			query = "SELECT a FROM AdapterSynchronizationData a WHERE a.deployableKey = ?1"),
	@NamedQuery(name = "AdapterSynchronizationData.getAll", query = "SELECT a FROM AdapterSynchronizationData a")
})
public class AdapterSynchronizationData {

	@Id
	private String deployableKey;

	private String deployableHash;

	protected AdapterSynchronizationData() {
	}

	public AdapterSynchronizationData(String deployableKey, String deployableHash) {
		this.deployableKey = deployableKey;
		this.deployableHash = deployableHash;
	}

	public String getDeployableKey() {
		return deployableKey;
	}

	public String getDeployableHash() {
		return deployableHash;
	}
}
