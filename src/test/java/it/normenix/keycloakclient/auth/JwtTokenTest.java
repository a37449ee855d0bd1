/*
 * Builds JWTs with the library's builder and parses them back with jjwt. The checks cover subject
 * and issuer taken from the username, audience from the URL, custom claims, extra header fields,
 * the lifetime, and whether a signature is made at all.
 */
package it.normenix.keycloakclient.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JwtTokenTest {

	@Test
	void signedTokenHoldsUserUrlClaimsAndHeader() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// jjwt refuses RSA keys shorter than 2048 bits for RS256, and a fresh pair each run means
		// no keystore is needed.
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		String token = EAuthToken.newJwtTokenBuilder().withUsername("mario").withUrl("http://realm").withClaims(Map.of("role", "admin"))
				.withHeaderParam("kid", "k1").withSign(keys.getPrivate(), SignatureAlgorithm.RS256).build().getToken();

		// parseClaimsJws throws unless the signature verifies with the public half, so reaching
		// the asserts proves the private key signed the token.
		Jws<Claims> jws = Jwts.parserBuilder().setSigningKey(keys.getPublic()).build().parseClaimsJws(token);
		Claims claims = jws.getBody();
		assertEquals("mario", claims.getSubject());
		assertEquals("mario", claims.getIssuer());
		assertEquals("http://realm", claims.getAudience());
		assertEquals("admin", claims.get("role"));
		assertEquals("k1", jws.getHeader().get("kid"));
		// The lifetime is exp minus iat in milliseconds, divided by 1000. For example, 600000 ms
		// gives 600.0; the delta of 1 absorbs sub-second rounding.
		assertEquals(600, (claims.getExpiration().getTime() - claims.getIssuedAt().getTime()) / 1000.0, 1);
	}

	@Test
	void tokenWithoutKeyIsUnsigned() throws Exception {
		String token = EAuthToken.newJwtTokenBuilder().withUsername("mario").withClaims(Map.of()).build().getToken();

		// An unsigned JWT has an empty signature segment, so the token ends with the dot after the
		// payload.
		assertTrue(token.endsWith("."));
		// parseClaimsJwt only accepts unsigned tokens and throws on a signed one.
		assertEquals("mario", Jwts.parserBuilder().build().parseClaimsJwt(token).getBody().getSubject());
	}
}
