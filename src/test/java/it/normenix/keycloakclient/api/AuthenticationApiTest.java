/*
 * Checks that getToken with a null argument fails with an ApiException whose code, the HTTP
 * status, is 400 rather than 0 for no reply.
 */
package it.normenix.keycloakclient.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.normenix.keycloakclient.invoker.ApiException;

import org.junit.jupiter.api.Test;

class AuthenticationApiTest {

	@Test
	void missingGrantTypeIsRejectedWith400() {
		ApiException e = assertThrows(ApiException.class, () -> new AuthenticationApi().getToken(null));
		assertEquals(400, e.getCode());
	}
}
