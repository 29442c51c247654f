package com.garnetix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's server, which is not rebuilt here: a small HTTP server on 127.0.0.1 at a
 * free port. It unpacks the request's field "a" (Base64 of a JSON object, as the SDK packs it)
 * and answers {"ret": ..., "data": {...}}. A refusal is ret 100, none of the client's own codes.
 */
public final class SdkServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int REFUSED = 100;

	private final HttpServer server;
	private final Map<String, JSONObject> usersByUdid = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> usersById = new HashMap<String, JSONObject>();
	private final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
	private int nextUserId = 10001;

	public SdkServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
						: new String(readAll(exchange.getRequestBody()), UTF8);
				String path = exchange.getRequestURI().getPath().substring(1);
				byte[] body;
				try {
					body = answer(path, unpack(query)).toString().getBytes(UTF8);
				} catch (JSONException e) {
					body = ("{\"ret\":" + REFUSED + "}").getBytes(UTF8);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** The address that the developer info's "host" points at, ending in "/". */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The unpacked parameters of the last request to path (such as "api/user/login"), or null. */
	public synchronized Map<String, String> lastRequest(String path) {
		return lastRequests.get(path);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
		lastRequests.put(path, params);
		JSONObject data = new JSONObject();
		int ret = 0;
		String userId = value(params, "user_id");
		JSONObject user = usersById.get(userId);
		if ("api/pingback/open".equals(path)) {
			ret = value(params, "app_id").length() > 0 ? 0 : REFUSED;
		} else if ("api/user/login".equals(path)) {
			String udid = value(params, "udid");
			user = usersByUdid.get(udid);
			data.put("is_new", user == null ? 1 : 0);
			if (user == null) {
				user = new JSONObject().put("user_id", String.valueOf(nextUserId++)).put("fb_uid", "");
				usersByUdid.put(udid, user);
				usersById.put(user.getString("user_id"), user);
			}
			String fbUid = user.getString("fb_uid");
			data.put("user_id", user.getString("user_id")).put("fb_uid", fbUid)
					.put("user_type", fbUid.length() > 0 ? "facebook" : "guest");
		} else if (user == null) {
			ret = REFUSED;
		} else if ("api/user/bind_email".equals(path)) {
			ret = value(params, "email").contains("@") ? 0 : REFUSED;
		} else if ("api/user/bind_account".equals(path)) {
			String fbUid = value(params, "fb_uid");
			ret = fbUid.length() > 0 ? 0 : REFUSED;
			if (ret == 0) {
				user.put("fb_uid", fbUid);
			}
		} else if (!"api/user/logout".equals(path) && !"api/user/bind_game_user".equals(path)) {
			ret = REFUSED;
		}
		return new JSONObject().put("ret", ret).put("data", data);
	}

	private static String value(Map<String, String> params, String key) {
		String value = params.get(key);
		return value == null ? "" : value;
	}

	/** Field "a" of a form body or query: Base64 of a JSON object of the parameters. */
	private static Map<String, String> unpack(String form) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (form == null) {
			return params;
		}
		for (String pair : form.split("&")) {
			if (pair.startsWith("a=")) {
				try {
					String packed = URLDecoder.decode(pair.substring(2), "UTF-8");
					JSONObject json = new JSONObject(new String(Base64.getDecoder().decode(packed), UTF8));
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						params.put(key, json.optString(key));
					}
				} catch (JSONException e) {
					return params;
				} catch (IllegalArgumentException e) {
					return params;
				}
			}
		}
		return params;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
