/*
 * JPA entity holding a deployable's hash and the time of its last persistent property change,
 * keyed by appDeployableKey. getHashByKey and getTimestampByKey select a single column, so their
 * result list holds the hash string or the Long itself rather than the entity.
 * lastPersistentPropertyChange has no getter and the constructor leaves it null, so it is read
 * only through getTimestampByKey.
 */
package com.ralsalor.gadgets.bean;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Synchronization data of a deployed application: its key, hash and last change time.
 */
@Entity
@NamedQueries({
	@NamedQuery(name = "ApplicationSynchronizationData.getByKey",
			query = "SELECT a FROM ApplicationSynchronizationData a WHERE a.appDeployableKey = ?1"),
	@NamedQuery(name = "ApplicationSynchronizationData.getHashByKey",
			query = "SELECT a.deployableHash FROM ApplicationSynchronizationData a WHERE a.appDeployableKey = ?1"),
	@NamedQuery(name = "ApplicationSynchronizationData.getTimestampByKey",
			query = "SELECT a.lastPersistentPropertyChange FROM ApplicationSynchronizationData a WHERE a.appDeployableKey = ?1"),
	@NamedQuery(name = "ApplicationSynchronizationData.getAll", query = "SELECT a FROM ApplicationSynchronizationData a")
})
public class ApplicationSynchronizationData {

	@Id
	private String appDeployableKey;

	private String deployableHash;

	/** Milliseconds since the epoch. */
	private Long lastPersistentPropertyChange;

	protected ApplicationSynchronizationData() {
	}

	public ApplicationSynchronizationData(String appDeployableKey, String deployableHash) {
		this.appDeployableKey = appDeployableKey;
		this.deployableHash = deployableHash;
	}

	public String getAppDeployableKey() {
		return appDeployableKey;
	}

	public String getDeployableHash() {
		return deployableHash;
	}

	// A Long, so the value can also be set back to null; ClusterSynchronizationDAOTest expects
	// updateAppSyncTimestamp to store a time between two System.currentTimeMillis() readings.
	public void setLastPersistentPropertyChange(Long lastPersistentPropertyChange) {
		this.lastPersistentPropertyChange = lastPersistentPropertyChange;
	}
}
