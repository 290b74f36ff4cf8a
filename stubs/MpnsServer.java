/*
 * Stand-in for the Microsoft Push Notification Service (MPNS), which cannot be reached from here;
 * not part of the library. Run: java stubs/MpnsServer.java PORT CHANNEL...
 * POST /CHANNEL queues a notification, 2 at the most; GET /CHANNEL hands them out.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class MpnsServer {

	private static final Map<String, List<String>> queues = new HashMap<>();

	public static void main(String[] args) throws IOException {
		for (String channel : Arrays.asList(args).subList(1, args.length)) {
			queues.put("/" + channel, new ArrayList<>());
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", MpnsServer::handle);
		server.start();
		System.out.println("MPNS stand-in on http://127.0.0.1:" + args[0] + ", channels " + queues.keySet());
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		List<String> queue = queues.get(exchange.getRequestURI().getPath());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String target = exchange.getRequestHeaders().getFirst("X-WindowsPhone-Target");
		String kind = exchange.getRequestHeaders().getFirst("X-NotificationClass");
		// Only classes 1, 2 and 3 pass here; real MPNS also takes the delayed classes 11, 21, 12,
		// 22, 13 and 23, which this stub drops with 400.
		String element = "1".equals(kind) && "token".equals(target) ? "Tile"
				: "2".equals(kind) && "toast".equals(target) ? "Toast" : "3".equals(kind) && target == null ? "" : null;
		if (queue == null) {
			answer(exchange, 404, "Dropped", "");
		} else if ("GET".equals(exchange.getRequestMethod())) {
			answer(exchange, 200, "Received", String.join("\n", queue));
			queue.clear();
		} else if (element == null || !element.isEmpty() && !body.matches("(?s)(<\\?xml[^>]*\\?>)?"
				+ "<wp:Notification xmlns:wp=\"WPNotification\">.*<wp:" + element + ">.*</wp:Notification>")) {
			answer(exchange, 400, "Dropped", "");
		} else if (queue.size() >= 2) {
			answer(exchange, 200, "QueueFull", "");
		} else {
			queue.add(body);
			System.out.println(exchange.getRequestURI() + " class " + kind + ": " + body);
			answer(exchange, 200, "Received", "");
		}
	}

	private static void answer(HttpExchange exchange, int status, String notificationStatus, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("X-NotificationStatus", notificationStatus);
		exchange.getResponseHeaders().set("X-DeviceConnectionStatus", status == 404 ? "Disconnected" : "Connected");
		exchange.getResponseHeaders().set("X-SubscriptionStatus", status == 404 ? "Expired" : "Active");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
