package com.ralsalor.core.clustering;

import com.ralsalor.core.util.RssBrokerUtils;
import com.ralsalor.core.util.TransactionPropagation;
import com.ralsalor.gadgets.bean.AdapterSynchronizationData;
import com.ralsalor.gadgets.bean.ApplicationSynchronizationData;
import com.ralsalor.server.database.api.JpaDaoHelper;

import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.orm.jpa.JpaTemplate;
import org.springframework.orm.jpa.support.JpaDaoSupport;

/**
 * Spring-managed JPA access for cluster singleton records and for application and adapter
 * synchronization data, which is kept as a deployable key plus hash and timestamp per deployable.
 */
public class ClusterSynchronizationDAO extends JpaDaoSupport{

	public static final String BEAN_ID = "clusterSynchronizationDAO";
	
	public static ClusterSynchronizationDAO get() {
		// BEAN_ID must match the bean name registered in the Spring context, or this lookup fails.
		return (ClusterSynchronizationDAO) RssBrokerUtils.getBeanFactory().getBean(BEAN_ID);
	}
	
	public List<ClusterSingletonDetails> getPersistentSingletons(){
		return JpaDaoHelper.executeQuery(getJpaTemplate(), "ClusterSingletonDetails.getAll");
	}
	
	/**
	 * Create new record in database for the given singleton
	 */
	public void saveSingleton(ClusterSingletonDetails singleton){
		logger.debug("create singleton record " + singleton.getSingletonId());
		getJpaTemplate().persist(singleton);
	}
	
	/**
	 * Delete the record matching the given singleton ID
	 */
	public void deleteSingleton(String id){
		logger.debug("delete singleton record " + id);
		
		JpaTemplate template = getJpaTemplate();
		// JPA remove needs a managed instance, so the record is loaded by primary key first.
		Object singleton = template.find(ClusterSingletonDetails.class, id);
		template.remove(singleton);
	}
	
	public ClusterSingletonDetails getSingleton(String id){
		return getJpaTemplate().find(ClusterSingletonDetails.class, id);
	}
	
	/**
	 * Creates the given <CODE>ApplicationSynchronizationData</code> in database
	 * @param appSynchData the <CODE>ApplicationSynchronizationData</CODE> instance to store
	 */
	public void store(ApplicationSynchronizationData appSynchData){
		JpaDaoHelper.saveOrUpdate(getJpaTemplate(), appSynchData);
		// Flushing sends the insert or update to the database now rather than at commit, so
		// database errors surface in this call. The adapter store below does not flush.
		getJpaTemplate().flush();
	}
	
	/**
	 * Return the <code>ApplicationSynchronizationData</code> instance that match the given key.
	 * @param deployableKey The key identifying the Application
	 */
	public ApplicationSynchronizationData findApplicationSynchronizationData(String deployableKey){
		List<ApplicationSynchronizationData> found = JpaDaoHelper.executeQuery(
																	getJpaTemplate(),
																	"ApplicationSynchronizationData.getByKey",
																	deployableKey);
		// Only the first row is used if several match the key. Returns null when none match.
		return found != null && found.size() > 0 ? found.get(0) : null;
	}
	
	/**
	 * Return the deployable hash that match the given key or null if none found.
	 * Note:  This method queries the DB only for the hash of the Application
	 * @param deployableKey The deployable key
	 */
	public String findApplicationHashByKey(String deployableKey){
		// Selects only the hash column, so the full entity is not loaded.
		List<String> found = JpaDaoHelper.executeQuery(
				getJpaTemplate(),
				"ApplicationSynchronizationData.getHashByKey",
				deployableKey);
		return found != null && found.size() > 0 ? found.get(0) : null;
	}
	
	/**
	 * Returns a map of Key-Values for every application synchronization data found
	 * in database (KEY = appDeployableKey, Value = deployableHash)
	 */
	public Map<String, String> getAllAppsKeysAndHash(){
		// If two rows share a key, the later row's hash overwrites the earlier one. An empty table
		// gives an empty map.
		Map<String, String> result = new HashMap<String, String>();
		
		List<ApplicationSynchronizationData> tmp = JpaDaoHelper.executeQuery(
				getJpaTemplate(),
				"ApplicationSynchronizationData.getAll");
		
		for (ApplicationSynchronizationData applicationSynchronizationData : tmp) {
			result.put(applicationSynchronizationData.getAppDeployableKey(), applicationSynchronizationData.getDeployableHash());
		}
		
		return result;
	}
	
	/**
	 * Returns a map of Key-Values for every adapter synchronization data object found
	 * in database (KEY = deployableKey, Value = deployableHash)
	 */
	public Map<String, String> getAllAdaptersKeysAndHash(){
		Map<String, String> result = new HashMap<String, String>();
		
		List<AdapterSynchronizationData> tmp = JpaDaoHelper.executeQuery(
				getJpaTemplate(),
				"AdapterSynchronizationData.getAll");
		
		for (AdapterSynchronizationData adapterSynchronizationData : tmp) {
			result.put(adapterSynchronizationData.getDeployableKey(), adapterSynchronizationData.getDeployableHash());
		}
		
		return result;
	}
	
	/**
	 * Deletes the <code>ApplicationSynchronizationData</code> instance that match the given name.
	 * @param deployableName The Application name
	 */
	public void deleteApplicationSynchronizationData(String deployableName) {
		// The name is passed to the by-key query, so it must be the deployable key.
		ApplicationSynchronizationData data = findApplicationSynchronizationData(deployableName);
		getJpaTemplate().remove(data);
	}
	
	/**
	 * Return the <code>AdapterSynchronizationData</code> instance that match the given name.
	 * @param adapterName The adapter name
	 */
	public AdapterSynchronizationData findAdapterSynchronizationData(String adapterName){
		List<AdapterSynchronizationData> found = JpaDaoHelper.executeQuery(
				getJpaTemplate(),
				"AdapterSynchronizationData.getByKey",
				adapterName);
		return found != null && found.size() > 0 ? found.get(0) : null;
	}
	
	/**
	 * Return all instances of <code>AdapterSynchronizationData</code> in database
	 */
	public Collection<AdapterSynchronizationData> getAllAdapterSynchronizationData(){
		return JpaDaoHelper.executeQuery(getJpaTemplate(), "AdapterSynchronizationData.getAll");
	}
	
	/**
	 * Creates the given <code>AdapterSynchronizationData</code> in database
	 * @param adapterSynchronizationData the <code>AdapterSynchronizationData</code> instance to store
	 */
	public void store(AdapterSynchronizationData adapterSynchronizationData){
		JpaDaoHelper.saveOrUpdate(getJpaTemplate(), adapterSynchronizationData);
	}
	
	/**
	 * Bumps the last change timestamp for a given application
	 * This method runs in a transaction
	 * @param deployableName the application name
	 */
	public void updateAppSyncTimestamp(final String deployableName) {
		// REQUIRED joins the caller's transaction or starts one. The entity is loaded inside that
		// transaction, so the new timestamp is written at commit without an explicit store.
		RssBrokerUtils.doInTransaction(TransactionPropagation.REQUIRED, new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				ApplicationSynchronizationData data = findApplicationSynchronizationData(deployableName);

				// Milliseconds since the epoch, taken from this node's clock.
				data.setLastPersistentPropertyChange(System.currentTimeMillis());
				return null;
			}
		});
	}

	/**
	 * Get application last changed timestamp out of all persistent properties.
	 * @param deployableKey The key identifying the application
	 * @return <code>Long</code> representing the last changed timestamp
	 */
	public Long findApplicationLastChangeTimestampByKey(String deployableKey){
		List<Long> found = JpaDaoHelper.executeQuery(
				getJpaTemplate(),
				"ApplicationSynchronizationData.getTimestampByKey",
				deployableKey);
		
		return found != null && found.size() > 0 ? found.get(0) : null;
	}
	
	/**
	 * Deletes the <code>AdapterSynchronizationData</code> instance that match the given name.
	 * @param adapterName the adapter name
	 */
	public void deleteAdapterSynchronizationData(final String adapterName) {
		// Lookup and remove share one transaction, so the instance is still managed when it is
		// removed.
		RssBrokerUtils.doInTransaction(TransactionPropagation.REQUIRED, new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				AdapterSynchronizationData data = findAdapterSynchronizationData(adapterName);
				getJpaTemplate().remove(data);
				return null;
			}
		});
	}
}
