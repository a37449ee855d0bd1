package it.normenix.keycloakclient.model;

/**
 * Reply of the token endpoint; only the access token is kept.
 */
public class KeycloakTokenResponse {
    /**
     * Other fields of the reply, such as token_type and expires_in, are not kept; this stays null
     * until set.
     */
    private String accessToken;

    public KeycloakTokenResponse accessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
