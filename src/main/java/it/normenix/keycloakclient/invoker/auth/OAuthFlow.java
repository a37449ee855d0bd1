/*
 * Names four OAuth flows: access code, implicit, password and application.
 */
package it.normenix.keycloakclient.invoker.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
