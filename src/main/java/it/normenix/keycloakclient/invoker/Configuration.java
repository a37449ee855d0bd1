package it.normenix.keycloakclient.invoker;

/**
 * Holds the ApiClient shared by the APIs built without one.
 */
public class Configuration {
    /**
     * A single static instance: credentials or a base path set on it apply to every API using the
     * default.
     */
    private static final ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
