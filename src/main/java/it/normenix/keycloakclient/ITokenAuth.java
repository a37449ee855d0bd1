package it.normenix.keycloakclient;

import it.normenix.keycloakclient.invoker.ApiException;

/**
 * Source of a bearer token; each implementation decides whether the token is built locally or
 * fetched from a token endpoint.
 */
public interface ITokenAuth {

   /**
    * Authentication token
    * @return token
    * @throws ApiException 
    */
   String getToken() throws ApiException;
}
