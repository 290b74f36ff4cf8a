package com.ralsalor.core.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsalor.core.util.RssBrokerUtils;
import com.ralsalor.core.util.TransactionPropagation;
import com.ralsalor.gadgets.bean.AdapterSynchronizationData;
import com.ralsalor.gadgets.bean.ApplicationSynchronizationData;

import org.junit.Test;

/**
 * Jobs 1 to 4 through ClusterSynchronizationDAO.get() and the real Spring context on H2.
 */
public class ClusterSynchronizationDAOTest {

	private final ClusterSynchronizationDAO dao = ClusterSynchronizationDAO.get();

	/** Runs the writes as a caller does, in its own transaction. */
	private static void inTransaction(final Runnable writes) {
		RssBrokerUtils.doInTransaction(TransactionPropagation.REQUIRED, () -> {
			writes.run();
			return null;
		});
	}

	@Test
	public void singletonIsSavedListedAndDeleted() {
		inTransaction(() -> dao.saveSingleton(new ClusterSingletonDetails("singleton-1")));

		assertEquals("singleton-1", dao.getSingleton("singleton-1").getSingletonId());
		assertEquals("singleton-1", dao.getPersistentSingletons().get(0).getSingletonId());

		inTransaction(() -> dao.deleteSingleton("singleton-1"));
		assertNull(dao.getSingleton("singleton-1"));
		assertTrue(dao.getPersistentSingletons().isEmpty());
	}

	@Test
	public void applicationDataIsStoredChangedAndDeleted() {
		inTransaction(() -> dao.store(new ApplicationSynchronizationData("app-1", "hash-1")));
		inTransaction(() -> dao.store(new ApplicationSynchronizationData("app-1", "hash-2")));

		assertEquals("hash-2", dao.findApplicationSynchronizationData("app-1").getDeployableHash());
		assertEquals("hash-2", dao.findApplicationHashByKey("app-1"));
		assertEquals("hash-2", dao.getAllAppsKeysAndHash().get("app-1"));

		inTransaction(() -> dao.deleteApplicationSynchronizationData("app-1"));
		assertNull(dao.findApplicationSynchronizationData("app-1"));
	}

	@Test
	public void applicationTimestampIsUpdated() {
		inTransaction(() -> dao.store(new ApplicationSynchronizationData("app-2", "hash")));
		long before = System.currentTimeMillis();

		dao.updateAppSyncTimestamp("app-2");

		long timestamp = dao.findApplicationLastChangeTimestampByKey("app-2");
		assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());
	}

	@Test
	public void adapterDataIsStoredListedAndDeleted() {
		inTransaction(() -> dao.store(new AdapterSynchronizationData("adapter-1", "hash-1")));

		assertEquals("hash-1", dao.findAdapterSynchronizationData("adapter-1").getDeployableHash());
		assertEquals("adapter-1", dao.getAllAdapterSynchronizationData().iterator().next().getDeployableKey());
		assertEquals("hash-1", dao.getAllAdaptersKeysAndHash().get("adapter-1"));

		dao.deleteAdapterSynchronizationData("adapter-1");
		assertNull(dao.findAdapterSynchronizationData("adapter-1"));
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
