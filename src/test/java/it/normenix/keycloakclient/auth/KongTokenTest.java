package it.normenix.keycloakclient.auth;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class KongTokenTest {

	@Test
	void buildRejectsMixedCredentials() {
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(1).withClientId("demo").build());
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(1).withClientSecret("s3cret").build());
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(2).withUsername("demo").build());
		assertThrows(RuntimeException.class, () -> EAuthToken.newKongTokenBuilder().withType(2).withPassword("pw").build());
	}
}
