package com.lansavel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the account server behind Utils.baseURL (not to be had here): a small HTTP server on a
 * loopback port that keeps clients, accounts, oauth identities and tickets in memory. Every reply but the
 * customer-service page is Base64 of URL-encoded JSON: "userid" and "ticket" on success, an empty "userid"
 * and a "status" (the name of the client's string for it) on refusal. Each call is checked against the
 * token that /SDK/init.do gave the client.
 */
public class AccountServer {
	private final HttpServer server;
	private final Map<String, String> clientKeys = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	/** user id -> {account name, or "" while unbound; password} */
	private final Map<String, String[]> users = new HashMap<>();
	private final Map<String, String> accounts = new HashMap<>();
	private final Map<String, String> identities = new HashMap<>();
	private final Map<String, String> tickets = new HashMap<>();

	public AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/SDK/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized void addClient(String clientId, String clientKey) {
		clientKeys.put(clientId, clientKey);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		String path = exchange.getRequestURI().getPath();
		String body;
		if ("/SDK/csPage.do".equals(path)) {
			body = clientCalls(query) && tickets.containsKey(query.get("ticket"))
					? "<html><body>Customer service for user " + tickets.get(query.get("ticket")) + " on server "
							+ query.get("servercode") + "</body></html>"
					: "<html><body>Sign in first.</body></html>";
		} else {
			body = encode(answer(path, query));
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(String path, Map<String, String> query) {
		String clientId = query.getOrDefault("clientID", "");
		if ("/SDK/init.do".equals(path)) {
			String token = "";
			if (clientKeys.containsKey(clientId) && clientKeys.get(clientId).equals(query.get("clientKey"))) {
				token = UUID.randomUUID().toString();
				tokens.put(token, clientId);
			}
			return json("token", token);
		}
		if (!clientCalls(query)) {
			return refusal("sdk_initial_error");
		}
		String account = query.getOrDefault("account", "");
		String password = query.getOrDefault("password", "");
		String userId = tickets.get(query.get("ticket"));
		switch (path) {
		case "/SDK/oauth.do": {
			String identity = query.get("oauthSource") + "/" + query.get("oauthId");
			if (!identities.containsKey(identity)) {
				identities.put(identity, newUser("", ""));
			}
			return signedIn(identities.get(identity));
		}
		case "/SDK/oauthAccount.do": {
			String id = identities.get(query.get("oauthSource") + "/" + query.get("oauthId"));
			return json("userid", id == null ? "" : id, "account", id == null ? "" : users.get(id)[0]);
		}
		case "/SDK/signin.do":
			userId = accounts.get(account);
			if (userId == null || !users.get(userId)[1].equals(password)) {
				return refusal("account_password_verify_fail");
			}
			return signedIn(userId);
		case "/SDK/signup.do":
			if (accounts.containsKey(account)) {
				return refusal("status_account_exist");
			}
			userId = newUser(account, password);
			accounts.put(account, userId);
			return signedIn(userId);
		case "/SDK/modifyPassword.do":
			if (userId == null) {
				return refusal("login_at_first");
			}
			if (!users.get(userId)[1].equals(password)) {
				return refusal("status_origin_password_invalid");
			}
			users.get(userId)[1] = query.get("newPassword");
			return json("userid", userId, "ticket", query.get("ticket"));
		case "/SDK/bind.do":
			if (userId == null) {
				return refusal("login_at_first");
			}
			if (!"".equals(users.get(userId)[0])) {
				return refusal("tourist_been_bound");
			}
			if (accounts.containsKey(account)) {
				return refusal("account_been_used");
			}
			users.put(userId, new String[] {account, password});
			accounts.put(account, userId);
			return json("userid", userId, "ticket", query.get("ticket"));
		default:
			return refusal("login_fail");
		}
	}

	private boolean clientCalls(Map<String, String> query) {
		String clientId = tokens.get(query.get("token"));
		return clientId != null && clientId.equals(query.get("clientID"));
	}

	private String newUser(String account, String password) {
		String userId = String.valueOf(users.size() + 1);
		users.put(userId, new String[] {account, password});
		return userId;
	}

	private JSONObject signedIn(String userId) {
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, userId);
		return json("userid", userId, "ticket", ticket);
	}

	private static JSONObject refusal(String status) {
		return json("userid", "", "status", status);
	}

	private static JSONObject json(String... pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json;
	}

	private static String encode(JSONObject json) throws IOException {
		return Base64.getEncoder().encodeToString(URLEncoder.encode(json.toString(), "utf-8").getBytes(StandardCharsets.UTF_8));
	}
}
