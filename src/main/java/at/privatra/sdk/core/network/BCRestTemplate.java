/*
 * Declares the REST client API: asynchronous calls that report through a callback and synchronous
 * calls that return a response or throw BCRestHttpRequestException, each in a plain and a secure
 * form. Builder.create returns the BCRestTemplateImpl for a given environment.
 */
package at.privatra.sdk.core.network;

import android.content.Context;

import at.privatra.sdk.core.Logger;

public interface BCRestTemplate {

    void setRootUrl(String rootUrl);

    void request(BCRestRequest request, BCRestTemplateCallback callback);

    BCRestResponse requestSync(BCRestRequest request) throws BCRestHttpRequestException;

    void requestSecure(BCRestRequest request, BCRestTemplateCallback callback);

    BCRestResponse requestSecureSync(BCRestRequest request) throws BCRestHttpRequestException;

    void cancelRequest(BCRestRequest request);

    class Builder {
        public static BCRestTemplate create(Context applicationContext, BCRestTemplate.Environment env) {
            // Each call returns a new instance.
            return new BCRestTemplateImpl(applicationContext, env);
        }
    }

    interface BCRestTemplateCallback {
        void onResult(BCRestResponse response);

        void onError(BCRestHttpRequestException error);
    }

    enum Environment {
        PRODUCTION,
        SANDBOX,
        STAGING;

        /**
         * SANDBOX and STAGING map to Logger.DEBUG; PRODUCTION, and any value not listed, maps to
         * Logger.OFF.
         */
        protected int getLogLevel() {

            switch (this) {
                case SANDBOX:
                case STAGING: return Logger.DEBUG;
                case PRODUCTION:
                default: return Logger.OFF;
            }
        }
    }
}
