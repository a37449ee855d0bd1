package it.normenix.keycloakclient.invoker.auth;

import it.normenix.keycloakclient.invoker.Pair;

import java.util.List;
import java.util.Map;

/**
 * Strategy that adds credentials to the outgoing request by editing the given query and header
 * collections in place.
 */
public interface Authentication {
    /** Apply authentication settings to header and query params.
     * @param queryParams List of query parameters
     * @param headerParams Map of header parameters
     */
    void applyToParams(List<Pair> queryParams, Map<String, String> headerParams);
}
