// Stand-in for a game's room server (not rebuilt): JDK's HttpServer on 127.0.0.1, answering
// /joinRoom and /quitRoom for one app after checking its signature s = md5("appId,appKey,roomId").
package roomserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class RoomServer {

	private final String appId;
	private final String appKey;
	private final HttpServer server;
	private final Map<String, Integer> rtRoomIds = new HashMap<String, Integer>();

	public RoomServer(String appId, String appKey) throws IOException {
		this.appId = appId;
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/joinRoom", exchange -> answer(exchange, true));
		server.createContext("/quitRoom", exchange -> answer(exchange, false));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange, boolean join) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String roomId = query.get("roomId");
		String body;
		if (!appId.equals(query.get("appId")) || !md5(appId + "," + appKey + "," + roomId).equals(query.get("s"))) {
			body = "{\"code\":1,\"msg\":\"bad appId or signature\"}";
		} else if (join) {
			rtRoomIds.putIfAbsent(roomId, rtRoomIds.size() + 1);
			body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"rtSrvIp\":\"127.0.0.1\",\"rtSrvPort\":"
					+ server.getAddress().getPort() + ",\"rtRoomId\":" + rtRoomIds.get(roomId) + "}}";
		} else {
			body = "{\"code\":0,\"msg\":\"ok\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
