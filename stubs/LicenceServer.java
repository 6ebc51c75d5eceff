// Stand-in for the carrier's subscription licence server that Launcher asks at start:
// GET <Subscription_ServerUrl>?sellId=<Subscription_SellableEntityId>&subNo=<CarrierDeviceId>.
// It listens on 127.0.0.1 only and ALWAYS refuses: every answer is "0" (a valid licence would start
// with '1'). So a never-validated install plays only within Subscription_GRACETIME of its first start.
// Plain JDK, no dependencies. Run: java stubs/LicenceServer.java [port]   (default 18471, as in the JAD)
// The tests start it in-process on a free port with LicenceServer.start(0).

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenceServer {
	public static volatile int requests;

	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			requests++;
			System.out.println("licence stand-in: refused " + exchange.getRequestURI());
			byte[] body = "0".getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18471);
		System.out.println("licence stand-in on 127.0.0.1:" + server.getAddress().getPort() + " (always refuses)");
	}
}
