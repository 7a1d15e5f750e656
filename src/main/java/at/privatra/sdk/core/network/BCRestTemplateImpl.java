/*
 * Sends REST requests through one HttpRequestExecutor, either on the calling thread (the Sync
 * methods) or on an AsyncTask pool thread that reports to a callback. Both paths put the stored
 * root URL in front of the request URL, so setRootUrl must be called before any request is sent.
 * The secure flag tells the executor whether to install a custom SSL socket factory. Errors always
 * reach callers as BCRestHttpRequestException.
 */
package at.privatra.sdk.core.network;

import android.content.Context;
import android.os.AsyncTask;

import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.core.Logger;

class BCRestTemplateImpl implements BCRestTemplate {

    private HttpRequestExecutor requestExecutor;

    private String rootUrl;

    /**
     * Builds a Logger at the environment's log level and installs it through the static
     * NetworkLogger.setLogger, which both this class and the executor then log through.
     */
    protected BCRestTemplateImpl(Context context, Environment environment) {
        Logger log = new Logger();
        log.setLogLevel(environment.getLogLevel());
        NetworkLogger.setLogger(log);
        this.requestExecutor = new HttpRequestExecutor();
    }

    @Override
    public void cancelRequest(BCRestRequest request) {
        this.requestExecutor.cancelRequest(request);
    }

    @Override
    public void request(BCRestRequest request, BCRestTemplateCallback callback) {
        this.requestInBackground(request, false, callback);
    }

    @Override
    public void requestSecure(BCRestRequest request, BCRestTemplateCallback callback) {
        this.requestInBackground(request, true, callback);
    }

    @Override
    public BCRestResponse requestSecureSync(BCRestRequest request) throws BCRestHttpRequestException {
        return this.executeSync(request, true);
    }

    @Override
    public BCRestResponse requestSync(BCRestRequest request) throws BCRestHttpRequestException {
        return this.executeSync(request, false);
    }

    @Override
    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    /**
     * The null checks run on the caller's thread, so a missing callback or request fails at once
     * with RuntimeException instead of through onError.
     */
    private void requestInBackground(final BCRestRequest request, final boolean secure, final BCRestTemplateCallback callback) {

        if (callback == null) {
            throw new RuntimeException("BCRestTemplateCallback is null.");
        }

        if (request == null) {
            throw new RuntimeException("BCRestRequest is null.");
        }

        BCBackgroundTask backgroundTask = new BCBackgroundTask() {
            @Override
            protected Object handleBackground(Object[] params) throws Exception {
                // Runs on a pool thread and blocks there until the executor's own worker thread
                // finishes or the wait times out.
                return requestExecutor.submitRequest(request, rootUrl, secure);
            }

            @Override
            protected void handleResult(Object result) {
                BCRestResponse response = (BCRestResponse) result;
                if (callback != null) callback.onResult(response);
            }

            @Override
            protected void handleError(Exception e) {
                NetworkLogger.error("BCRestTemplate", e.getMessage());
                if (callback != null) {
                    if (e instanceof BCRestHttpRequestException) {
                        callback.onError((BCRestHttpRequestException) e);
                    } else {
                        callback.onError(new BCRestHttpRequestException(e.getMessage()));
                    }
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queuing behind
        // each other on AsyncTask's serial default executor.
        backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Blocks the calling thread until the response arrives and uses the same wrapping rule as the
     * async path; a null request is rejected with RuntimeException.
     */
    private BCRestResponse executeSync(BCRestRequest request, boolean secure) throws BCRestHttpRequestException {
        if (request == null) {
            throw new RuntimeException("BCRestRequest is null.");
        }

        BCRestResponse response = null;
        try {
            response = this.requestExecutor.submitRequest(request, this.rootUrl, secure);

        } catch (Exception e) {
            if (e instanceof BCRestHttpRequestException) {
                throw (BCRestHttpRequestException)e;
            }
            throw new BCRestHttpRequestException(e.getMessage());

        }
        return response;
    }
}
