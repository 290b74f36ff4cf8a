/*
 * Runs the DAO against the context and database that RssBrokerUtils loads from the classpath. That
 * context is built once per JVM, so rows one test leaves behind, such as app2, stay visible to the
 * others. Writes go through inTransaction and reads run outside it, so each assertion sees what
 * was committed. Each test uses its own keys, and unknownKeysGiveNull relies on "unknown" never
 * being stored.
 */
package com.ralsalor.core.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsalor.core.util.RssBrokerUtils;
import com.ralsalor.core.util.TransactionPropagation;
import com.ralsalor.gadgets.bean.AdapterSynchronizationData;
import com.ralsalor.gadgets.bean.ApplicationSynchronizationData;

import org.junit.Test;

/** The DAO through ClusterSynchronizationDAO.get() and the real Spring context on H2. */
public class ClusterSynchronizationDAOTest {

	private final ClusterSynchronizationDAO dao = ClusterSynchronizationDAO.get();

	/**
	 * Each write commits in its own REQUIRED transaction before the next assertion runs.
	 */
	private static void inTransaction(Runnable writes) {
		RssBrokerUtils.doInTransaction(TransactionPropagation.REQUIRED, () -> {
			writes.run();
			return null;
		});
	}

	@Test
	public void singletonIsSavedListedAndDeleted() {
		inTransaction(() -> dao.saveSingleton(new ClusterSingletonDetails("s1")));
		assertEquals("s1", dao.getSingleton("s1").getSingletonId());
		// Index 0 is s1 only while no other test saves a singleton.
		assertEquals("s1", dao.getPersistentSingletons().get(0).getSingletonId());

		inTransaction(() -> dao.deleteSingleton("s1"));
		assertTrue(dao.getPersistentSingletons().isEmpty());
	}

	@Test
	public void applicationDataIsStoredChangedAndDeleted() {
		inTransaction(() -> dao.store(new ApplicationSynchronizationData("app1", "hash1")));
		// Storing the same key again must replace the hash rather than add a row or fail on the
		// duplicate id.
		inTransaction(() -> dao.store(new ApplicationSynchronizationData("app1", "hash2")));
		assertEquals("hash2", dao.findApplicationSynchronizationData("app1").getDeployableHash());
		assertEquals("hash2", dao.findApplicationHashByKey("app1"));
		assertEquals("hash2", dao.getAllAppsKeysAndHash().get("app1"));

		inTransaction(() -> dao.deleteApplicationSynchronizationData("app1"));
		assertNull(dao.findApplicationSynchronizationData("app1"));
	}

	@Test
	public void applicationTimestampIsUpdated() {
		inTransaction(() -> dao.store(new ApplicationSynchronizationData("app2", "hash")));
		long before = System.currentTimeMillis();
		// Called outside inTransaction, so the DAO is expected to commit this update by itself.
		dao.updateAppSyncTimestamp("app2");
		// The result is unboxed to long, so a null timestamp would throw NullPointerException here
		// rather than fail the assertion.
		long timestamp = dao.findApplicationLastChangeTimestampByKey("app2");
		assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
	}

	@Test
	public void adapterDataIsStoredListedAndDeleted() {
		inTransaction(() -> dao.store(new AdapterSynchronizationData("adapter1", "hash1")));
		assertEquals("hash1", dao.findAdapterSynchronizationData("adapter1").getDeployableHash());
		assertEquals("adapter1", dao.getAllAdapterSynchronizationData().iterator().next().getDeployableKey());
		assertEquals("hash1", dao.getAllAdaptersKeysAndHash().get("adapter1"));

		// This delete, unlike the others, runs outside inTransaction, so it is expected to commit
		// by itself.
		dao.deleteAdapterSynchronizationData("adapter1");
		// Empty only because adapter1 is the only adapter any test stores.
		assertTrue(dao.getAllAdaptersKeysAndHash().isEmpty());
	}

	@Test
	public void unknownKeysGiveNull() {
		assertNull(dao.getSingleton("unknown"));
		assertNull(dao.findApplicationSynchronizationData("unknown"));
		assertNull(dao.findApplicationHashByKey("unknown"));
		assertNull(dao.findApplicationLastChangeTimestampByKey("unknown"));
		assertNull(dao.findAdapterSynchronizationData("unknown"));
	}
}
