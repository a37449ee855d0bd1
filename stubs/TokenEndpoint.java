/*
 * Stand-in for the OpenID Connect token endpoint (a sign-in service, not rebuilt here): it checks the
 * client credentials it is sent and issues an unsigned JWT-shaped access token. JDK only.
 * Start: java stubs/TokenEndpoint.java PORT KEYSTORE STOREPASS CLIENT_ID:SECRET...
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenEndpoint {

	private static final String JWT_BEARER = "urn:ietf:params:oauth:client-assertion-type:jwt-bearer";
	/** jti of every assertion taken, so that a replayed one is refused */
	private static final Set<String> USED_JTIS = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception {
		Map<String, String> clients = new HashMap<>();
		for (int i = 3; i < args.length; i++) {
			String[] client = args[i].split(":", 2);
			clients.put(client[0], client[1]);
		}
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], clients);
		System.out.println("Token endpoint stand-in on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Listens on 127.0.0.1:port (0 for a free one); clients maps each client id to its secret. */
	public static HttpServer start(int port, String keystore, String storepass, Map<String, String> clients) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			store.load(in, storepass.toCharArray());
		}
		// Every assertion is checked against this one certificate, whatever client it names;
		// Keycloak verifies each client's assertion with the key registered for that client.
		PublicKey key = store.getCertificate("appalti").getPublicKey();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, key, clients));
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange, PublicKey key, Map<String, String> clients) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = new LinkedHashMap<>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
		}
		String client = null;
		int status;
		String body;
		if (!"POST".equals(exchange.getRequestMethod()) || !path.endsWith("/protocol/openid-connect/token")) {
			status = 404;
			body = "{\"error\":\"not_found\"}";
		} else if (!"client_credentials".equals(form.get("grant_type"))) {
			status = 400;
			body = "{\"error\":\"unsupported_grant_type\"}";
		} else if ((client = authenticate(exchange.getRequestHeaders().getFirst("Authorization"), form, key, clients)) == null) {
			status = 401;
			body = "{\"error\":\"invalid_client\"}";
		} else {
			Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
			// The issued token carries only azp and iat, with no exp, sub or iss, unlike the
			// access tokens Keycloak issues.
			String payload = "{\"azp\":\"" + client + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
			String token = base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
					+ base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
			status = 200;
			body = "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":300}";
		}
		System.out.println(path + " " + form.keySet() + " client=" + client + " -> " + status);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** @return the client that every credential the request carries names, or null when none holds */
	private static String authenticate(String authorization, Map<String, String> form, PublicKey key, Map<String, String> clients) {
		String client = null;
		if (authorization != null) {
			if (!authorization.startsWith("Basic ")) {
				return null;
			}
			String[] basic = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			if (basic.length < 2 || !basic[1].equals(clients.get(basic[0]))) {
				return null;
			}
			client = basic[0];
		}
		if (form.containsKey("client_id") || form.containsKey("client_secret")) {
			String id = form.get("client_id");
			if (id == null || !clients.containsKey(id) || !clients.get(id).equals(form.get("client_secret"))) {
				return null;
			}
			client = id;
		}
		if (form.containsKey("client_assertion")) {
			client = JWT_BEARER.equals(form.get("client_assertion_type")) ? verifyAssertion(form.get("client_assertion"), key, clients) : null;
		}
		return client;
	}

	/** @return the sub of an RS256 JWT signed by key, not expired, not replayed and naming a known client; else null */
	private static String verifyAssertion(String jwt, PublicKey key, Map<String, String> clients) {
		try {
			String[] parts = jwt.split("\\.");
			Base64.Decoder base64 = Base64.getUrlDecoder();
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
			String header = new String(base64.decode(parts[0]), StandardCharsets.UTF_8);
			String payload = new String(base64.decode(parts[1]), StandardCharsets.UTF_8);
			if (!header.matches(".*\"alg\"\\s*:\\s*\"RS256\".*") || !signature.verify(base64.decode(parts[2]))) {
				return null;
			}
			Matcher exp = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)").matcher(payload);
			Matcher sub = Pattern.compile("\"sub\"\\s*:\\s*\"([^\"]*)\"").matcher(payload);
			// Only alg, signature, exp, sub and jti are checked here; Keycloak also checks the
			// assertion's issuer and audience.
			if (!exp.find() || Long.parseLong(exp.group(1)) <= System.currentTimeMillis() / 1000 || !sub.find()) {
				return null;
			}
			Matcher jti = Pattern.compile("\"jti\"\\s*:\\s*\"([^\"]*)\"").matcher(payload);
			if (jti.find() && !USED_JTIS.add(jti.group(1))) {
				return null;
			}
			return clients.containsKey(sub.group(1)) ? sub.group(1) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
