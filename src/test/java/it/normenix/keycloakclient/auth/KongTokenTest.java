/*
 * Starts the local TokenEndpoint once for the class on a free port, with the keystore from
 * src/main/resources and a single client demo whose secret is s3cret. Tokens are then fetched
 * through the Kong builder with each credential type. Successes are checked by decoding the
 * returned payload for azp demo, and failures by the 401 code. A last test checks that build
 * rejects credentials that do not fit the chosen type.
 */
package it.normenix.keycloakclient.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import it.normenix.keycloakclient.ITokenAuth;
import it.normenix.keycloakclient.invoker.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.TokenEndpoint;

class KongTokenTest {

	private static HttpServer server;
	private static String realmUrl;

	@BeforeAll
	static void startTokenEndpoint() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line. The
		// keystore supplies the certificate the endpoint verifies signed assertions with.
		server = TokenEndpoint.start(0, "src/main/resources/keystore.p12", "<KEYSTORE_PASSWORD>", Map.of("demo", "s3cret"));
		// The endpoint answers 404 unless a POST path ends with /protocol/openid-connect/token, so
		// the library must append that suffix to this realm URL.
		realmUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/realms/test";
	}

	@AfterAll
	static void stopTokenEndpoint() {
		// stop(0) closes the listener at once without waiting for open exchanges.
		server.stop(0);
	}

	private static void assertNamesClient(String token) {
		// The payload is the second dot-separated segment in URL-safe Base64. The endpoint writes
		// it without padding, which this decoder accepts.
		String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
		// azp holds the client the endpoint authenticated, so it shows which credentials were
		// accepted; the payload doubles as the failure message.
		assertTrue(payload.contains("\"azp\":\"demo\""), payload);
	}

	@Test
	void type2FetchesTokenWithClientIdAndSecret() throws Exception {
		assertNamesClient(EAuthToken.newKongTokenBuilder().withUrl(realmUrl).withType(2).withClientId("demo").withClientSecret("s3cret").build().getToken());

		ApiException e = assertThrows(ApiException.class,
				() -> EAuthToken.newKongTokenBuilder().withUrl(realmUrl).withType(2).withClientId("demo").withClientSecret("wrong").build().getToken());
		// 401 is the endpoint's invalid_client status, which the library passes through unchanged
		// as the code.
		assertEquals(401, e.getCode());
	}

	@Test
	void type1FetchesTokenWithBasicCredentialsAndAssertion() throws Exception {
		assertNamesClient(EAuthToken.newKongTokenBuilder().withUrl(realmUrl).withType(1).withUsername("demo").withPassword("s3cret").build().getToken());

		ApiException e = assertThrows(ApiException.class,
				() -> EAuthToken.newKongTokenBuilder().withUrl(realmUrl).withType(1).withUsername("demo").withPassword("wrong").build().getToken());
		// The endpoint refuses as soon as any credential the request carries fails, so the wrong
		// password alone yields 401.
		assertEquals(401, e.getCode());
	}

	@Test
	void defaultTypeFetchesTokenWithSignedAssertion() throws Exception {
		// The same ITokenAuth is reused for both requests, so each getToken call must build its
		// request afresh.
		ITokenAuth auth = EAuthToken.newKongTokenBuilder().withUrl(realmUrl).withUsername("demo").build();
		assertNamesClient(auth.getToken());
		// the endpoint refuses a replayed assertion, so the second request needs a new jti
		assertNamesClient(auth.getToken());
	}

	@Test
	void buildRejectsMixedCredentials() {
		// Each case fails in build, before any request, so no URL is set. Type 1 must refuse a
		// client id or secret, and type 2 a username or password.
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(1).withClientId("demo").build());
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(1).withClientSecret("s3cret").build());
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(2).withUsername("demo").build());
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(2).withPassword("pw").build());
	}
}
