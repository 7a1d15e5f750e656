package at.privatra.sdk.core.network;

/**
 * HTTP methods of a {@link BCRestRequest}. HttpRequestExecutor branches on the ordinal, so the
 * order GET, POST, PUT, DELETE must stay.
 */
public enum BCRestRequestMethod {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    /**
     * Kept apart from name(), so the verb on the wire does not follow a renamed constant.
     */
    private final String value;

    BCRestRequestMethod(String value) {
        this.value = value;
    }

    /**
     * The verb as it is sent on the request line.
     */
    public String getValue() {
        return value;
    }
}
