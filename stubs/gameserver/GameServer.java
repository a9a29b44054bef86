/*
 * Stand-in for the game's server (login and order), which can't be had here: a small HTTP server
 * on 127.0.0.1 that tests and the example start in-process. /login answers a uid derived from
 * lpsust; /order checks the token against json_data and the private key it was started with and
 * gives a new order id; any other path answers ok with the posted fields.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GameServer {
	private final HttpServer mServer;
	private final String mPrivateKey;
	private final AtomicInteger mOrders = new AtomicInteger();

	public GameServer(int port, String privateKey) throws IOException {
		mPrivateKey = privateKey;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/login")) {
				answer = login(form);
			} else if (path.endsWith("/order")) {
				answer = order(form);
			} else {
				answer = new JSONObject().put("status", "ok").put("data", new JSONObject(form));
			}
		} catch (Exception e) {
			answer = fail("500", e.toString());
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject login(Map<String, String> form) throws Exception {
		String lpsust = form.get("lpsust");
		if (lpsust == null || lpsust.isEmpty()) {
			return fail("1", "lpsust missing");
		}
		JSONObject common = new JSONObject().put("uid", md5(lpsust).substring(0, 12));
		return new JSONObject().put("status", "ok").put("common", common).put("ext", form.get("server_ext_for_login"));
	}

	private JSONObject order(Map<String, String> form) throws Exception {
		JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(form.get("json_data")), StandardCharsets.UTF_8));
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			sorted.put(key, json.getString(key));
		}
		StringBuilder sign = new StringBuilder();
		for (String value : sorted.values()) {
			sign.append(value);
		}
		if (!md5(sign.append(mPrivateKey).toString()).equals(form.get("token"))) {
			return fail("2", "token mismatch");
		}
		JSONObject data = new JSONObject()
				.put("order_id", System.currentTimeMillis() + "-" + mOrders.incrementAndGet())
				.put("channel_product_id", json.getString("Product_Id"));
		return new JSONObject().put("status", "ok").put("data", data);
	}

	private static JSONObject fail(String errorNo, String error) {
		try {
			return new JSONObject().put("status", "fail").put("data", new JSONObject().put("error_no", errorNo).put("error", error));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		return form;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
