/*
 * Static entry points that hand out a fresh builder for each token kind.
 */
package it.normenix.keycloakclient.auth;

/**
 * Possibili implementazioni di ITokenAuth.
 *
 */
public final class EAuthToken {
   
   public static KongToken.KongTokenBuilder newKongTokenBuilder() {
      return new KongToken.KongTokenBuilder();
   }
   public static JwtToken.JwtTokenBuilder newJwtTokenBuilder() {
      return new JwtToken.JwtTokenBuilder();
   }
}
