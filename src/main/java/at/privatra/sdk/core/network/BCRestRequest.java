/*
 * An immutable description of one REST call: URL, method, headers, parameters and an optional
 * client certificate spec. The maps are kept as the caller passed them, without copying, so
 * changes the caller makes later are visible through the getters. LinkedHashMap keeps headers and
 * parameters in insertion order.
 */
package at.privatra.sdk.core.network;

import java.util.LinkedHashMap;

public class BCRestRequest {
    private String url;
    private BCRestRequestMethod method;
    private LinkedHashMap<String, Object> params;
    private LinkedHashMap<String, String> headers;
    /**
     * Null means that no client certificate is presented.
     */
    private BCRestRequestCertificateSpec certificateSpec;

    public BCRestRequest(String url, BCRestRequestMethod method, LinkedHashMap<String, String> headers, LinkedHashMap<String, Object> params) {
        // Delegates with a null certificate spec.
        this(url, method, headers, params, null);
    }

    public BCRestRequest(String url, BCRestRequestMethod method, LinkedHashMap<String, String> headers, LinkedHashMap<String, Object> params,
        BCRestRequestCertificateSpec certificateSpec
    ) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.params = params;
        this.certificateSpec = certificateSpec;
    }

    public BCRestRequestCertificateSpec getCertificateSpec() {
        return certificateSpec;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    public BCRestRequestMethod getMethod() {
        return method;
    }

    public LinkedHashMap<String, Object> getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }
}
