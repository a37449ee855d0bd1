/*
 * ApiClient registers one instance under "Basic" and fills it through its setUsername and
 * setPassword. invokeAPI calls applyToParams for each named authentication before it builds the
 * request, so the header lands in the map of headers sent.
 */
package it.normenix.keycloakclient.invoker.auth;

import it.normenix.keycloakclient.invoker.Pair;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * HTTP Basic authentication: adds the Authorization header only when credentials were set.
 */
public class HttpBasicAuth implements Authentication {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void applyToParams(List<Pair> queryParams, Map<String, String> headerParams) {
        if (username == null && password == null) {
            return;
        }
        // A missing half becomes empty: username demo with no password encodes the string "demo:".
        String credentials = (username == null ? "" : username) + ":" + (password == null ? "" : password);
        // put replaces any Authorization header already in the map.
        headerParams.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
}
