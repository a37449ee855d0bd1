/*
 * Requests an access token by posting a form-encoded body to the ApiClient's base path. The
 * relative path is empty, so the full URL comes from the client alone. The shorter getToken
 * overloads fill omitted arguments with null and end in the four-argument form. That form always
 * sends grant_type and adds client credentials or a client assertion only when they are given. The
 * JSON reply is read as a string map, and only access_token is carried into the returned
 * KeycloakTokenResponse.
 */
package it.normenix.keycloakclient.api;

import it.normenix.keycloakclient.invoker.ApiClient;
import it.normenix.keycloakclient.invoker.ApiException;
import it.normenix.keycloakclient.invoker.Configuration;
import it.normenix.keycloakclient.invoker.Pair;
import it.normenix.keycloakclient.model.KeycloakTokenResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.GenericType;

public class AuthenticationApi {

    private ApiClient apiClient;
	
	public AuthenticationApi() {
	    this(Configuration.getDefaultApiClient());
	}

    public AuthenticationApi(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return apiClient;
    }

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * Sends no client assertion and no client id or secret, so the form holds only grant_type.
     */
    public KeycloakTokenResponse getToken(String grant_type) throws ApiException {
    	return getToken(grant_type,null);
    }
    public KeycloakTokenResponse getToken(String grant_type, String jwtToken) throws ApiException {
    	return getToken(grant_type, jwtToken,null,null);
    }
    
    public KeycloakTokenResponse getToken(String grant_type, String jwtToken,String clientId,String clientSecret) throws ApiException {
        Object localVarPostBody = null;
        // verify the required parameter 'grant_type' is set
        if (grant_type == null) {
            // A null grant_type is rejected with status 400 before any request is built or sent.
            throw new ApiException(400, "Missing the required parameter 'grant_type' when calling getToken");
        }

        // create path and map variables
        String localVarPath = "";
        
        List<Pair> localVarQueryParams = new ArrayList<Pair>();
        
        Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        Map<String, Object> localVarFormParams = new HashMap<String, Object>();

        localVarFormParams.put("grant_type", grant_type);
        // Both values must be non-null; if only one is given, neither is sent. For example,
        // clientId "a" with a null secret yields a form without client fields.
        if(clientId != null && clientSecret != null) {
        	localVarFormParams.put("client_id", clientId);
            localVarFormParams.put("client_secret", clientSecret);
        }
        // This check is separate from the one above, so the assertion and the client id and secret
        // can all be sent together when every value is non-null.
        if(jwtToken != null) {
        	localVarFormParams.put("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
            localVarFormParams.put("client_assertion", jwtToken);
        }
        final String[] localVarAccepts = {  };
        final String localVarAccept = apiClient.selectHeaderAccept(localVarAccepts);
        final String[] localVarContentTypes = {
            "application/x-www-form-urlencoded"
        };
        final String localVarContentType = apiClient.selectHeaderContentType(localVarContentTypes);
        // "Basic" selects the client's basic scheme; KongToken sets a username and password on the
        // client only for its type 1.
        String[] localVarAuthNames = new String[] { "Basic" };
        GenericType<Map<String,String>> localVarReturnType = new GenericType<Map<String,String>>() {};
        Map<String, String> response = apiClient.invokeAPI(localVarPath, "POST", localVarQueryParams, localVarPostBody, localVarHeaderParams, localVarFormParams, localVarAccept, localVarContentType, localVarAuthNames, localVarReturnType);
        // All other reply fields are dropped; if access_token is absent, Map.get gives null and
        // the token is null.
        return new KeycloakTokenResponse().accessToken(response.get("access_token"));
       
    }
}
