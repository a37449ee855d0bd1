/*
 * Builds and signs a JWT locally on each getToken call, with no network request. JwtTokenBuilder
 * writes straight into one JwtToken instance, and build returns that same instance. The claims map
 * is applied first, then sub, iss, aud, iat and exp are set over it. Header parameter and
 * signature are applied only when configured.
 */
package it.normenix.keycloakclient.auth;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import it.normenix.keycloakclient.ITokenAuth;

import java.security.Key;
import java.time.Instant;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JwtToken implements ITokenAuth {

	private static final Logger log = LoggerFactory.getLogger(JwtToken.class);
	
	/**
	 * username
	 */
	private String username;
	/**
	 * urlClaim
	 */
	private String url;
	/**
	 * claims
	 */
	private Map<String, String> claims;
	/**
	 * Campo di intestazione opzionale del JWT token utilizzato per identificare chiavi crittografiche alternative.
	 * Ad esempio typ:JWT che indica che l'oggetto è un JWT.
	 */
	private Pair<String,Object> headerParam;

	/**
	 * Chiave e algoritmo con cui firmare il JWT token.
	 */
	private Pair<Key,SignatureAlgorithm> signWith;

	@Override
	public String getToken() {
		log.debug("START - Creating jwt token");
		log.trace("Richiedendo il token jwt all'url \"{}\"", url);
		// setClaims runs first, so any sub, iss or aud entries in the map are overwritten by the
		// username and url; subject and issuer are both the username.
		JwtBuilder builder = Jwts.builder().setClaims(claims).setSubject(username).setIssuer(username).setAudience(url)
				.setIssuedAt(Date.from(Instant.now()))
				.setExpiration(Date.from(Instant.now().plusSeconds(600)));
		if(headerParam != null ) {
			builder.setHeaderParam(headerParam.getKey(), headerParam.getValue());
		}
		// Without a key and algorithm, compact yields an unsigned token with no signature part.
		if(signWith != null) {
			builder.signWith(signWith.getKey(), signWith.getValue());
		}	
		String token = builder.compact();
		log.trace("Ritornato il token: {}; dal servizio con url: {}",token , url);
		log.debug("END - Creating jwt token");
		return token;
	}
	public static class JwtTokenBuilder {
        /**
         * Every with-call mutates this single instance, and build does no checks, so unset fields
         * stay null.
         */
        private final JwtToken auth = new JwtToken();
        
        JwtTokenBuilder() {
        }

        public JwtTokenBuilder withUrl(String authUrl) {
        	auth.url = authUrl;
            return this;
        }

        
        public JwtTokenBuilder withUsername(String username) {
        	auth.username = username;
            return this;
        }

        public JwtTokenBuilder withClaims(Map<String, String> claims) {
        	auth.claims = claims;
            return this;
        }

        public JwtTokenBuilder withHeaderParam(String header, Object param) {
        	auth.headerParam = Pair.of(header,param);
            return this;
        }
        
        public JwtTokenBuilder withSign(Key key, SignatureAlgorithm algorithm) {
        	auth.signWith = Pair.of(key, algorithm);
            return this;
        }

        public ITokenAuth build() {
            return auth;
        }
    }
}
