/*
 * Fetches an access token from the endpoint at url plus the OpenID Connect token suffix, through
 * AuthenticationApi with grant_type client_credentials. Type 2 sends the client id and secret in
 * the form. Any other type signs a JWT client assertion with a key loaded from the classpath
 * keystore and sends it as client_assertion. Type 1 also puts the username and password on the
 * ApiClient for basic auth. Each call builds a new ApiClient, and each assertion gets a fresh jti.
 * The builder rejects mixed credentials at build time.
 */
package it.normenix.keycloakclient.auth;

import io.jsonwebtoken.SignatureAlgorithm;

import it.normenix.keycloakclient.ITokenAuth;
import it.normenix.keycloakclient.api.AuthenticationApi;
import it.normenix.keycloakclient.invoker.ApiClient;
import it.normenix.keycloakclient.invoker.ApiException;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class KongToken implements ITokenAuth {

	private static final Logger log = LoggerFactory.getLogger(KongToken.class);
	
	private static final String SUFFIX_FOR_KONG_URL = "/protocol/openid-connect/token";


	/**
	 * username
	 */
	protected String username;
	/**
	 * password di kong
	 */
	protected String password;
	
	/**
	 * clientId di kong
	 */
	protected String clientId;
	
	/**
	 * clientSecret di kong
	 */
	protected String clientSecret;
	/**
	 * url di kong 
	 */
	protected String url;
	
	/**
	 * 2 selects client id and secret, and 1 adds basic credentials to the assertion. Any other
	 * value, including the default 0, sends the assertion alone.
	 */
	protected int type;


	private static final Map<String, String> CLAIMS;
    private static final char[] KEYSTORE_PASSWORD;

	protected KongToken() {
	}

	@Override
	public String getToken() throws ApiException {
		// The type is checked before any assertion is created, so type 2 never loads the keystore.
		if(type ==2) {
			return getTokenWithClientIdAndClientSecret();

		}
		log.debug("START - Retrieving kong token");
		log.trace("Richiedendo il token di autenticazione all'url \"{}\" e con password \"******\"", url + SUFFIX_FOR_KONG_URL);
		String token = new AuthenticationApi(createApiClient()).getToken("client_credentials", createTokenJwt()).getAccessToken();
		log.trace("Ritornato il token: {}; dal servizio con url: {}",token , url + SUFFIX_FOR_KONG_URL);
		log.debug("END - Retrieving kong token");
		return token;
	}
	private String getTokenWithClientIdAndClientSecret() throws ApiException {
		log.debug("START - Retrieving kong token");
		log.trace("Richiedendo il token di autenticazione all'url \"{}\" con clientId e clientSecret", url + SUFFIX_FOR_KONG_URL);
		// No assertion is sent here; if the id or the secret is null, AuthenticationApi leaves
		// both out and posts only grant_type.
		String token = new AuthenticationApi(createApiClient()).getToken("client_credentials",null, clientId, clientSecret).getAccessToken();
		log.trace("Ritornato il token: {}; dal servizio con url: {}",token , url + SUFFIX_FOR_KONG_URL);
		log.debug("END - Retrieving kong token");
		return token;
	}

	private String createTokenJwt() throws ApiException {
		// The shared CLAIMS map is copied so the per-call jti never lands in it, and each
		// assertion carries its own random UUID.
		Map<String, String> claims = new HashMap<>(CLAIMS);
		claims.put("jti", UUID.randomUUID().toString());
		// The audience is the bare url without the suffix, while the request itself goes to url
		// plus suffix. The token is signed with RS256 and carries a typ header of JWT.
		return EAuthToken.newJwtTokenBuilder().withUsername(username).withUrl(url).withClaims(claims)
				.withSign(generateKey(), SignatureAlgorithm.RS256).withHeaderParam("typ", "JWT").build().getToken();
	}

	private ApiClient createApiClient() {
		ApiClient apiClientAuth = new ApiClient();
		// The full endpoint is the base path: a url X yields X/protocol/openid-connect/token.
		apiClientAuth.setBasePath(url + SUFFIX_FOR_KONG_URL);
		if(type == 1) {
			apiClientAuth.setPassword(password);
			apiClientAuth.setUsername(username);
		}
		return apiClientAuth;
	}
	
	/**
	 * Reopens the keystore resource on every call. Any exception while loading it or reading the
	 * key is logged and rethrown as an unchecked RuntimeException.
	 */
	private Key generateKey() {
		Key key = null;
		try (InputStream keystoreStream = getClass().getResourceAsStream("/keystore.p12")) {
			KeyStore keystore = KeyStore.getInstance("PKCS12");
			keystore.load(keystoreStream, KEYSTORE_PASSWORD);
			key = keystore.getKey("appalti", KEYSTORE_PASSWORD);
			log.debug("Generated Key of keystore.p12");
		} catch (Exception e) {
			log.error("Error while generating the Key", e); 
			throw  new RuntimeException("Error while generating the Key", e);
		}
		return key;
	}
	
	public static class KongTokenBuilder {
        /**
         * The builder fills this one instance, and build returns it without copying.
         */
        private final KongToken auth = new KongToken();
        
        KongTokenBuilder() {
        }

        public KongTokenBuilder withUrl(String authUrl) {
        	auth.url = authUrl;
            return this;
        }
        
        public KongTokenBuilder withPassword(String authSecret) {
        	auth.password = authSecret;
            return this;
        }
        
        public KongTokenBuilder withUsername(String username) {
        	auth.username = username;
            return this;
        }
        public KongTokenBuilder withClientId(String clientId) {
        	auth.clientId = clientId;
            return this;
        }
        
        public KongTokenBuilder withClientSecret(String clientSecret) {
        	auth.clientSecret = clientSecret;
            return this;
        }
        public KongTokenBuilder withType(int type) {
        	auth.type = type;
            return this;
        }
        public ITokenAuth build() {
        	// Type 1 fails if either client field is set, and type 2 fails if the username or
        	// password is set. Other types are not checked; for example, type 2 with a username
        	// set throws here.
        	if(auth.type == 1 && (auth.clientId!= null || auth.clientSecret != null)) {
        		String e="withAuthType(1) non puÃ² utilizzare clientId e clientSecret";
        		log.error("Error while validating the KongToken class: {}", e); 
    			throw  new RuntimeException("Error while generating the Key: "+e);
        	}
        	if(auth.type == 2 && (auth.username != null || auth.password != null)) {
        		String e="withAuthType(2) non puÃ² utilizzare username e password";
        		log.error("Error while validating the KongToken class: {}", e);
    			throw  new RuntimeException("Error while generating the Key: "+e);
        	}
            return auth;
        }
    }
	
	static {
		// Claims shared by every assertion; createTokenJwt gives each assertion its own jti.
		CLAIMS = new HashMap<>();
		// This typ is a payload claim, separate from the typ header that createTokenJwt sets.
		CLAIMS.put("typ", "Bearer");
		
		KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>".toCharArray();
	}

}
