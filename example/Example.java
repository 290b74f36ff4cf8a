/*
 * What a caller of this library does: stores and lists synchronization data through the DAO, then
 * sends a toast, a tile and a raw notification to the MPNS channel URI given (see the README).
 */
import com.ralsalor.core.clustering.ClusterSynchronizationDAO;
import com.ralsalor.core.util.RssBrokerUtils;
import com.ralsalor.core.util.TransactionPropagation;
import com.ralsalor.gadgets.bean.AdapterSynchronizationData;
import com.ralsalor.gadgets.bean.ApplicationSynchronizationData;
import com.ralsalor.integration.notification.mpns.*;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public class Example {

	/**
	 * args[0] is the channel URI every message below is posted to; run without an argument, main
	 * stores and lists the two rows first and only then fails with ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {
		ClusterSynchronizationDAO dao = ClusterSynchronizationDAO.get();
		// Both rows are stored in one REQUIRED transaction; the lambda returns null because
		// doInTransaction takes a PrivilegedAction, which has to return a value.
		RssBrokerUtils.doInTransaction(TransactionPropagation.REQUIRED, () -> {
			dao.store(new ApplicationSynchronizationData("weather-app", "app-hash"));
			dao.store(new AdapterSynchronizationData("forecast-adapter", "adapter-hash"));
			return null;
		});
		// Both listings run after doInTransaction has returned and committed, so the two rows just
		// stored are visible to them.
		System.out.println("applications: " + dao.getAllAppsKeysAndHash() + ", adapters: " + dao.getAllAdaptersKeysAndHash());

		// This mediator only prints what the sender reports: a sent count per accepted message, or
		// a channel URI found expired.
		MPNSSender sender = new MPNSSender(new MPNSMediator() {
			public void incrementMessageSentCount(String applicationId, String mediatorType, String eventSourceId) {
				System.out.println("mediator: sent " + applicationId + " " + mediatorType + " " + eventSourceId);
			}

			public void expiredSubscription(String uri) {
				System.out.println("mediator: expired " + uri);
			}
		});
		HttpClient httpClient = HttpClients.createDefault();
		for (MPNSMessage message : new MPNSMessage[] { new MPNSToastMessage(args[0], "weather-app", "storm", "Storm", "Wind & rain"),
				new MPNSTileMessage(args[0], "weather-app", "alerts", "Alerts", 3), new MPNSRawMessage(args[0], "weather-app", "raw", "21 C") }) {
			// Each line prints the message class and what sendAndVerify returned; MPNSSenderTest
			// expects -1 when the message is done and 0 when it should be retried.
			System.out.println(message.getClass().getSimpleName() + ": " + sender.sendAndVerify(httpClient, message));
		}
	}
}
