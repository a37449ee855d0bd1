package it.normenix.keycloakclient.invoker;

/**
 * Failure of an API call; the code is the HTTP status of the reply, or 0 when no reply came.
 */
public class ApiException extends Exception {
    /**
     * 0 means no reply came; otherwise the message holds the reply body.
     */
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
