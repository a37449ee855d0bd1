/*
 * Prints one locally built JWT and three tokens fetched from the realm at args[0], each with a
 * different kind of credential. It then sends a deliberately wrong secret to show the status code
 * the failure carries.
 */
import it.normenix.keycloakclient.auth.EAuthToken;
import it.normenix.keycloakclient.invoker.ApiException;

/**
 * Gets a token in each of the library's ways.
 * Run: java -cp target/classes:$(cat target/classpath.txt) examples/TokenExample.java REALM_URL CLIENT_ID SECRET
 */
public class TokenExample {

	public static void main(String[] args) throws Exception {
		// All three arguments are required; fewer end in ArrayIndexOutOfBoundsException before any
		// request is made.
		String url = args[0], clientId = args[1], secret = args[2];
		// No signing key is given here, so this token is built locally, unsigned, and never sent
		// anywhere.
		System.out.println("local JWT:    " + EAuthToken.newJwtTokenBuilder().withUsername(clientId).withUrl(url).withClaims(java.util.Map.of()).build().getToken());
		System.out.println("type 2:       " + EAuthToken.newKongTokenBuilder().withUrl(url).withType(2).withClientId(clientId).withClientSecret(secret).build().getToken());
		System.out.println("type 1:       " + EAuthToken.newKongTokenBuilder().withUrl(url).withType(1).withUsername(clientId).withPassword(secret).build().getToken());
		// No type and no password are set, so the builder's default credential handling decides
		// what is sent.
		System.out.println("default type: " + EAuthToken.newKongTokenBuilder().withUrl(url).withUsername(clientId).build().getToken());
		try {
			EAuthToken.newKongTokenBuilder().withUrl(url).withType(2).withClientId(clientId).withClientSecret(secret + "-wrong").build().getToken();
		} catch (ApiException e) {
			// This is the HTTP status of the refusal, or 0 when no reply came at all.
			System.out.println("wrong secret: " + e.getCode());
		}
	}
}
