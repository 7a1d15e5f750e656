/*
 * Wraps a REST template with one method per endpoint of the token backend. Each method builds
 * headers, picks a host, sends the request synchronously and turns the reply into a typed result.
 * Every call first reads the session state. A confirmed session switches the host (through
 * resolveHost) and the Authorization header to a request signature made with a key from the
 * Android key store; without one, the route string is sent as a bearer token. The template's root
 * URL is shared state that each method overwrites before sending, and checkResponse turns any
 * status other than 200 or 201 into an exception carrying the first JSON error code when there is
 * one.
 */
package at.privatra.sdk.token;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import at.privatra.sdk.core.network.BCRestHttpRequestException;
import at.privatra.sdk.core.network.BCRestRequest;
import at.privatra.sdk.core.network.BCRestRequestCertificateSpec;
import at.privatra.sdk.core.network.BCRestRequestMethod;
import at.privatra.sdk.core.network.BCRestResponse;
import at.privatra.sdk.core.network.BCRestTemplate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances keep the session and device identity given at construction. Language, SDK host and
 * certificate spec are set later through setters and are read again on each request.
 */
class TokenHttpsClient {

    /**
     * Sent by name as the X-Language header; stays DE until setLanguage is called.
     */
    private BCLanguage language = BCLanguage.DE;
    private BCDomain domain;
    private Context context;
    private BCTokenManager.Environment environment;
    private String userAgent;
    /**
     * One template serves the whole client. Its root URL is overwritten by each request method, so
     * it reflects the host of the most recent call.
     */
    private BCRestTemplate restTemplate;

    /**
     * Read on every call to choose between signed and bearer headers, and read again in
     * buildHeaders for the session token used as keyId.
     */
    private TokenState session;

    /**
     * Null until setCertificateSpec runs. It supplies the private key alias used for signing and
     * is passed to all requests except registerClient and getCertificate.
     */
    private BCRestRequestCertificateSpec certificateSpec;

    /**
     * Sent as X-Sdk-Host on every request; null until setSdkHost is called.
     */
    private String sdkHost;

    private String deviceId;
    private String stagingHostOverride;

    protected TokenHttpsClient(final Context context, final BCTokenManager.Environment environment, final String stagingHostOverride, final BCDomain domain, final String deviceId, TokenState tokenState) {
        // The template environment is looked up by the token environment's constant name, so both
        // enums must share constant names or valueOf throws IllegalArgumentException.
        restTemplate = BCRestTemplate.Builder.create(context, BCRestTemplate.Environment.valueOf(environment.name()));
        this.context = context;
        this.environment = environment;
        this.stagingHostOverride = stagingHostOverride;
        this.domain = domain;
        this.session = tokenState;
        // Starts on the CA host; each request method replaces this root URL before it sends.
        this.setRootUrl(resolveRootHost());
        this.deviceId = deviceId;
    }

    /**
     * Builds the host for client registration and certificate lookups from the environment's CA
     * host. A staging override replaces the staging base endpoint text inside the host and returns
     * at once, so the domain swap below never applies to it. Otherwise, the BCN domain gets the
     * environment's base endpoint replaced by its own.
     */
    private String resolveRootHost(){
        String host = this.environment.getHostCA(this.context);
        if(this.environment == BCTokenManager.Environment.STAGING && this.stagingHostOverride != null && this.stagingHostOverride.length() >= 0) {
            return host.replace(context.getString(R.string.privatra_sdk_token_base_endpoint_staging), this.stagingHostOverride);
        }
        if(this.domain != null && this.domain == BCDomain.BCN) {
            host = host.replace(this.environment.getBaseEndpoint(this.context), this.domain.getBaseEndpoint(this.context, this.environment));
        }
        return host;
    }

    /**
     * A session that throws BCTokenException while being checked counts as inactive, so the caller
     * falls back to bearer headers and the non-session host.
     */
    private boolean isSessionActive(){
        try{
            return this.session.isConfirmed();
        } catch(BCTokenException te) {
            return false;
        }
    }

    /**
     * Request paths are relative to this root, which is why the signed request target in
     * buildHeaders is prefixed with /v1/.
     */
    private void setRootUrl(String host){
        this.restTemplate.setRootUrl("https://" + host + "/v1");
    }

    protected BCTokenDto getCard(String route, String id) throws BCRestHttpRequestException, JSONException, TokenSdkException {
        // The flag is read once and reused for both host and headers, so the two agree even if the
        // session changes during the call.
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));
        // The signed target must describe the request path exactly, so the same cards/ path string
        // goes to buildHeaders and to the request.
        LinkedHashMap<String, String> headers = this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "cards/" + id, null);
        BCRestRequest request = new BCRestRequest("cards/" + id, BCRestRequestMethod.GET, headers, null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        // Parsed only after checkResponse has passed, so an error body never reaches the DTO
        // constructor.
        return new BCTokenDto(new JSONObject(response.getResponseBody()));
    }

    protected CardListResponse getWallet(String route, BCUnlockType unlockType) throws BCRestHttpRequestException, JSONException, TokenSdkException {
        final boolean sessionActive = this.isSessionActive();

        LinkedHashMap<String, Object> queryParams = new LinkedHashMap<>();
        // pin_entry_mode is sent only for an unlock type whose name is non-empty. A null unlock
        // type is first mapped to a null name, which TextUtils.isEmpty treats as empty, so no
        // query is added.
        if(!TextUtils.isEmpty(unlockType == null ? null : unlockType.getUnlockTypeName())) {
            queryParams = new LinkedHashMap<>();
            queryParams.put("pin_entry_mode", unlockType.getUnlockTypeName());
        }

        // The query string is part of the signed target, e.g. wallet?pin_entry_mode=x, so the
        // signature covers the parameters. With no parameters, buildQuery returns an empty string
        // and the target is just wallet.
        BCRestRequest request = new BCRestRequest("wallet", BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "wallet" + this.buildQuery(queryParams), null), queryParams, this.certificateSpec);
        this.setRootUrl(resolveHost(sessionActive));
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new CardListResponse(response);
    }

    /**
     * Nothing is parsed from the reply; success means checkResponse returned without throwing.
     */
    protected void deleteCard(String route, String id) throws BCRestHttpRequestException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));
        BCRestRequest request = new BCRestRequest("cards/" + id, BCRestRequestMethod.DELETE, this.buildHeaders(sessionActive, route, BCRestRequestMethod.DELETE.name(), "cards/" + id, null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
    }

    protected void deleteWallet(String route) throws BCRestHttpRequestException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));
        BCRestRequest request = new BCRestRequest("wallet", BCRestRequestMethod.DELETE, this.buildHeaders(sessionActive, route, BCRestRequestMethod.DELETE.name(), "wallet", null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
    }

    protected UrlResponse getPortalLink(String route, BCPortalDeepLink deepLink, String cardId, String successUrl) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("card_id", cardId);
        queryParams.put("callback_url", successUrl);

        // A null deep link falls back to BCPortalDeepLink.NONE in both the path and the signed
        // target, which must match. The target also carries card_id and callback_url, encoded by
        // buildQuery; a null value becomes an empty value such as card_id=.
        BCRestRequest request = new BCRestRequest("portal/" + (deepLink == null ? BCPortalDeepLink.NONE : deepLink).getPortalDeepLink(), BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "portal/" + (deepLink == null ? BCPortalDeepLink.NONE : deepLink).getPortalDeepLink() + this.buildQuery(queryParams), null), queryParams, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new UrlResponse(response);
    }

    protected TokenOverviewResponse createSession(String route, byte[] password, String cardId, String currentOrStored, String storedBarcodes, LinkedList<TimestampedIdEntry> usedTokens) throws BCRestHttpRequestException, JSONException, TokenSdkException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // The secret bytes go out as Base64 without line breaks. The same params map is the
        // request body and the input to the Digest hash, so it must not change between
        // buildHeaders and sending.
        params.put("secret", Base64.encodeToString(password, Base64.NO_WRAP));
        params.put("card_id", cardId);
        // A null current value is sent as the literal new.
        params.put("current", currentOrStored == null ? "new" : currentOrStored);
        params.put("stored_barcodes", storedBarcodes);
        params.put("used_tokens", usedTokens);

        BCRestRequest request = new BCRestRequest("sessions", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "sessions", params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new TokenOverviewResponse(response);
    }

    protected ReferenceResponse createWallet(String route, byte[] secret) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("secret", Base64.encodeToString(secret, Base64.NO_WRAP));

        BCRestRequest request = new BCRestRequest("wallet", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "wallet", params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new ReferenceResponse(response);
    }

    protected ReferenceResponse migrateWallet(String route, byte[] secret, byte[] migrationCode) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("secret", Base64.encodeToString(secret, Base64.NO_WRAP));
        // The migration code bytes are turned into text with the platform default charset, unlike
        // the secret, which is sent as Base64.
        params.put("migration_code", new String(migrationCode));

        BCRestRequest request = new BCRestRequest("wallet", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "wallet", params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new ReferenceResponse(response);
    }

    /**
     * Takes effect on the next buildHeaders call, which sends it as X-Sdk-Host.
     */
    protected void setSdkHost(String host) {
        this.sdkHost = host;
    }

    protected void setLanguage(final BCLanguage targetLanguage) {
        this.language = targetLanguage;
    }

    protected BCTokenDtoCardRequestToken requestCardToken(String route) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));
        // With an active session, a POST without a body still gets a Digest header, computed over
        // the empty string.
        BCRestRequest request = new BCRestRequest("card-requests", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "card-requests", null), null, this.certificateSpec);

        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new BCTokenDtoCardRequestToken(response);
    }

    /**
     * Runs against the CA host from resolveRootHost, and the request is built without the
     * certificate spec. Without a session the bearer token is empty, so the header reads Bearer
     * followed by a space. A missing host user id is sent as an empty string, not null.
     */
    protected BCTokenCertificate registerClient(String csr, String hostUserId) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveRootHost());

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("csr", csr);
        params.put("anon_host_user_id", TextUtils.isEmpty(hostUserId) ? "" : hostUserId);

        BCRestRequest request = new BCRestRequest("clients", BCRestRequestMethod.POST, this.buildHeaders(sessionActive,"", BCRestRequestMethod.POST.name(), "clients", params), params);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new BCTokenCertificate(response);
    }

    /**
     * Unlike registerClient, this goes to the normal host and passes the current certificate spec,
     * whose key signs the request when a session is active.
     */
    protected BCTokenCertificate rotateKey(String route, String csr) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("csr", csr);

        BCRestRequest request = new BCRestRequest("key_rotation", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "key_rotation", params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new BCTokenCertificate(response);
    }

    /**
     * Both secrets are sent as Base64; success is only the absence of an exception from
     * checkResponse.
     */
    protected void updateWallet(String route, byte[] prevSecret, byte[] nextSecret) throws BCRestHttpRequestException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("new_secret", Base64.encodeToString(nextSecret, Base64.NO_WRAP));
        params.put("prev_secret", Base64.encodeToString(prevSecret, Base64.NO_WRAP));

        BCRestRequest request = new BCRestRequest("wallet", BCRestRequestMethod.PUT, this.buildHeaders(sessionActive, route, BCRestRequestMethod.PUT.name(), "wallet", params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
    }

    protected UrlResponse getOnboarding(String route, String successUrl) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("callback_url", successUrl);

        BCRestRequest request = new BCRestRequest("onboarding", BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "onboarding" + this.buildQuery(queryParams), null), queryParams, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new UrlResponse(response);
    }

    protected OrderPayResponse payOrder(String route, String encryptedBarcode, String merchantToken, int tipAmount, String state) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("code", encryptedBarcode);
        params.put("token", merchantToken);
        // The tip is sent as a string, e.g. 150 becomes "150", not as a JSON number.
        params.put("tip_amount", "" + tipAmount);
        params.put("state", state);

        BCRestRequest request = new BCRestRequest("orders/pay", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "orders/pay", params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new OrderPayResponse(response);
    }

    protected void approveOrder(String route, String encryptedBarcode, int tipAmount, String state) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("code", encryptedBarcode);
        params.put("tip_amount", "" + tipAmount);
        params.put("state", state);

        BCRestRequest request = new BCRestRequest("orders/approve", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "orders/approve", params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
    }

    public BCTokenDtoWebViewUrl getTimelineWebViewUrl(String route) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        BCRestRequest request = new BCRestRequest("vas_webview/timeline", BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "vas_webview/timeline", null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return BCTokenDtoWebViewUrl.Companion.fromJson(response.getResponseBody());
    }

    public BCTokenDtoWebViewUrl getPaymentSuccessWebViewUrl(String route) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        BCRestRequest request = new BCRestRequest("vas_webview/payment_success/current", BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "vas_webview/payment_success/current", null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return BCTokenDtoWebViewUrl.Companion.fromJson(response.getResponseBody());
    }

    public BCTokenDtoWebViewUrl getDiscoverWebViewUrl(String route) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        BCRestRequest request = new BCRestRequest("vas_webview/discover", BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "vas_webview/discover", null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return BCTokenDtoWebViewUrl.Companion.fromJson(response.getResponseBody());
    }

    public BCTokenDtoSecurityMode getSecurityMode(String route) throws BCRestHttpRequestException, JSONException {
        // Always uses the session host and signed headers without asking whether the session is
        // confirmed. If the session token can't be read, keyId is empty but the request is still
        // sent.
        this.setRootUrl(resolveHost(true));

        BCRestRequest request = new BCRestRequest("mode_select", BCRestRequestMethod.GET, this.buildHeaders(true, route, BCRestRequestMethod.GET.name(), "mode_select", null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return BCTokenDtoSecurityMode.Companion.fromJson(response.getResponseBody());
    }

    protected void acknowledgeType(String route, String paymentId, BCAcknowledgeType ack) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("ack", ack.getValue());

        // The payment id alone forms the path under /v1 and the signed target; a null id becomes
        // the text null.
        BCRestRequest request = new BCRestRequest("" + paymentId, BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "" + paymentId, params), params, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
    }

    protected BCTokenQRCodeResponse requestQrCode(String route, String qrCode, String token, String miniAppId) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("qr_code", qrCode);
        params.put("token", token);

        LinkedHashMap<String, String> headers = this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "qr_code", params);
        // The mini app header is added after buildHeaders, so it is sent but not signed. The
        // signature covers only target, created time, host and digest.
        if(miniAppId != null) {
            headers.put("x-mini-app-id", miniAppId);
        }

        BCRestRequest request = new BCRestRequest("qr_code", BCRestRequestMethod.POST, headers, params, this.certificateSpec);

        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);

        return new BCTokenQRCodeResponse(response);
    }

    protected void confirmMerchantToken(String route, String merchantToken, String state) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("merchant_token", merchantToken);
        // state is lower-cased before sending; a null state throws NullPointerException before any
        // request is made.
        params.put("state", state.toLowerCase());

        BCRestRequest request = new BCRestRequest("merchant_tokens/confirm", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "merchant_tokens/confirm", params), params, this.certificateSpec);

        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
    }

    protected BCTokenDtoTutorial getTutorial(String route) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));

        BCRestRequest request = new BCRestRequest("tutorial", BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "tutorial", null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return BCTokenDtoTutorial.Companion.fromJson(response.getResponseBody());
    }

    protected BCTokenDtoCardMenu getCardMenu(String route, String id) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));
        LinkedHashMap<String, Object> queryParams = new LinkedHashMap<>();
        // card_id is sent only when an id is given, so a null or empty id yields the plain
        // wallet/menu target with no query.
        if(!TextUtils.isEmpty(id)) {
            queryParams.put("card_id", id);
        }
        BCRestRequest request = new BCRestRequest("wallet/menu", BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "wallet/menu" + this.buildQuery(queryParams), null), queryParams, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return BCTokenDtoCardMenu.Companion.fromJson(response.getResponseBody());
    }

    protected BCTokenCertificate getCertificate(String route, String certificateId) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        // Fetched from the CA host and without the certificate spec, as in registerClient, though
        // the headers are still signed when a session is active.
        this.setRootUrl(resolveRootHost());
        BCRestRequest request = new BCRestRequest("certificates/" + certificateId, BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "certificates/" + certificateId, null), null);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new BCTokenCertificate(response);
    }

    /**
     * Must be called before any signed request, because buildHeaders reads the private key alias
     * from this spec.
     */
    protected void setCertificateSpec(String certificateAlias, String keyAlias) {
        this.certificateSpec = new BCRestRequestCertificateSpec(certificateAlias, keyAlias);
    }

    protected BCTokenDtoLoyaltyClaimToken claimLoyalty(String route) throws BCRestHttpRequestException, JSONException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));
        BCRestRequest request = new BCRestRequest("wallet/loyalty_claim", BCRestRequestMethod.POST, this.buildHeaders(sessionActive, route, BCRestRequestMethod.POST.name(), "wallet/loyalty_claim", null), null, this.certificateSpec);

        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new BCTokenDtoLoyaltyClaimToken(response);
    }

    protected RetailerResponse getAppSwitchHost(String route, String retailerCountry) throws BCRestHttpRequestException, JSONException, TokenSdkException {
        final boolean sessionActive = this.isSessionActive();

        this.setRootUrl(resolveHost(sessionActive));
        // The country is lower-cased in both the path and the signed target, e.g. AT becomes at; a
        // null country throws before sending.
        BCRestRequest request = new BCRestRequest("appswitch/host/" + retailerCountry.toLowerCase(), BCRestRequestMethod.GET, this.buildHeaders(sessionActive, route, BCRestRequestMethod.GET.name(), "appswitch/host/" + retailerCountry.toLowerCase(), null), null, this.certificateSpec);
        final BCRestResponse response = this.restTemplate.requestSecureSync(request);

        this.checkResponse(response);
        return new RetailerResponse(response);
    }

    /**
     * Returns true only for 200 or 201; every other code throws, so the result is never false. For
     * a body such as {"errors":[{"code":"E1"}]} the exception carries E1. A body that is not JSON,
     * has no errors array, has an empty one, or whose first entry lacks code falls back to the
     * HTTP response message.
     */
    private boolean checkResponse(BCRestResponse response) throws BCRestHttpRequestException {
        if(response == null) {
            // No HTTP status exists for a null response, so -1 is used as its code.
            throw new BCRestHttpRequestException(-1, "Received REST response was null.");
        }
        int code = response.getResponseCode();

        if(code == HttpsURLConnection.HTTP_OK || code == HttpsURLConnection.HTTP_CREATED) {
            return true;
        } else {
            // prefer the first error code from the JSON body, fall back to the HTTP message
            String jsonErrorCode = null;
            try {
                JSONObject responseRoot = new JSONObject(response.getResponseBody());
                if(!responseRoot.isNull("errors")) {
                    JSONArray errors = responseRoot.getJSONArray("errors");

                    if(errors.length() > 0) {
                        JSONObject responseObject = errors.getJSONObject(0);
                        if (!responseObject.isNull("code")) {
                            jsonErrorCode = responseObject.getString("code");
                        }
                    }
                }
            } catch(JSONException e) {
            }

            throw new BCRestHttpRequestException(code, jsonErrorCode == null ? response.getResponseMessage() : jsonErrorCode);
        }
    }

    /**
     * Builds the header map for one request. endpoint must be the path after /v1/ including any
     * query string, and body must be the exact map that is sent, or the signed text won't describe
     * the request. With an active session it signs target, created time, host and, when available,
     * a body digest. Otherwise token becomes a bearer token. Common headers follow, with the user
     * agent built once and kept in the userAgent field.
     */
    private LinkedHashMap<String, String> buildHeaders(final boolean sessionActive, String token, final String method, final String endpoint, final LinkedHashMap<String, Object> body){
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        headers.put("Accept", "application/json");
        if(sessionActive) {
            String digest = "";
            try {
                MessageDigest digestCalculation = MessageDigest.getInstance("SHA-256");
                digestCalculation.reset();
                // SHA-256 over the body's JSON text, or over an empty string when there is no
                // body, written as sha-256= plus Base64. It stays empty only if hashing throws.
                digest = "sha-256=" + Base64.encodeToString(digestCalculation.digest(body != null ? new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8) : "".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch(Exception hashException){
                BCLog.e("BCTokenHttpsClient", "Error while applying hash transformation.");
            }

            // Seconds since the epoch, e.g. 1234567 ms gives 1234. The same value appears in the
            // signed text and in the created parameter, so they always agree.
            long time = System.currentTimeMillis() / 1000;

            StringBuilder authBuilder = new StringBuilder();
            authBuilder.append("Signature keyId=");

            try {
                // The session token is the keyId; if reading it throws, keyId is left empty and
                // signing continues.
                authBuilder.append(this.session.getSessionToken());
            } catch(BCTokenException ex) {
                authBuilder.append("");
            }
            authBuilder.append(", signature=\"");
            // The lines are joined with newlines: (request-target) with the lower-cased method and
            // /v1/ path, (created) seconds, host, then digest. The host comes from resolveHost
            // with the same flag the caller used, so it matches the root URL just set.
            String signatureBody = "(request-target): " + method.toLowerCase() + " /v1/" + endpoint + "\n(created): " + time + "\nhost: " + this.resolveHost(sessionActive) + "\ndigest: " + digest;
            // Without a digest the digest line is dropped, and the headers parameter added below
            // lists only three names to match.
            if(digest == null || digest.isEmpty()) {
                signatureBody = "(request-target): " + method.toLowerCase() + " /v1/" + endpoint + "\n(created): " + time + "\nhost: " + this.resolveHost(sessionActive);
            }
            String signature = "";
            try {
                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                store.load(null);
                // Looked up in the Android key store by the alias from certificateSpec, with no
                // password.
                PrivateKey privateKey = (PrivateKey) store.getKey(this.certificateSpec.getClientCertificatePrivateKeyAlias(), null);
                // EC keys sign with SHA512withECDSA; a key of any other algorithm uses
                // SHA512withRSA/PSS.
                Signature signatureEngine = Signature.getInstance(privateKey.getAlgorithm().equals("EC") ? "SHA512withECDSA" : "SHA512withRSA/PSS");
                signatureEngine.initSign(privateKey);
                signatureEngine.update(signatureBody.getBytes(StandardCharsets.UTF_8));
                signature = Base64.encodeToString(signatureEngine.sign(), Base64.NO_WRAP);
            } catch (Exception e) {
                BCLog.e("BCTokenHttpsClient", "Failed to create signature.", e);
            }
            // Any failure in the block above, such as a missing key, leaves this empty; the header
            // is still sent with signature="".
            authBuilder.append(signature);

            // The headers parameter names the signed lines in the order they were written into
            // signatureBody.
            authBuilder.append("\", algorithm=\"hs2019\", created=" + time);
            if(digest == null || digest.isEmpty()) {
                authBuilder.append(", headers=\"(request-target) (created) host\"");
            } else {
                authBuilder.append(", headers=\"(request-target) (created) host digest\"");
            }

            final String authHeader = authBuilder.toString();
            headers.put("Authorization", authHeader);
            // The Digest header is sent only when it was also signed.
            if(digest != null && !digest.isEmpty()) {
                headers.put("Digest", digest);
            }
        } else {
            // Without a session the route argument is the bearer token.
            headers.put("Authorization", "Bearer " + token);
        }

        // The default locale with underscores turned into hyphens, e.g. de_AT becomes de-AT.
        headers.put("Accept-Language",  Locale.getDefault().toString().replace("_", "-"));
        headers.put("X-Sdk-Host", this.sdkHost);
        headers.put("X-Device-ID", this.deviceId);
        // the user agent is built once and cached
        if(this.userAgent == null || this.userAgent.length() <= 10) {
            StringBuilder userAgentBuilder = new StringBuilder();

            String appName = null;
            String versionName = null;
            int versionCode = 0;

            ApplicationInfo applicationInfo = this.context.getApplicationInfo();
            int resId = applicationInfo.labelRes;
            // An app whose label has no resource id uses the non-localized label instead.
            appName = resId == 0 ? applicationInfo.nonLocalizedLabel.toString() : this.context.getString(resId);

            PackageManager packageManager = this.context.getPackageManager();
            try {
                versionName = packageManager.getPackageInfo(this.context.getPackageName(), 0).versionName;
                // If the package can't be found, versionName stays null and is written as the text
                // null, and versionCode is 0.
                versionCode = packageManager.getPackageInfo(this.context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                BCLog.e("BCTokenHttpsClient", "Failed to get app version name and/or code.");
                versionCode = 0;
            }

            // <app name> <version name>#<version code>
            userAgentBuilder
                    .append(appName + " " + versionName + "#" + versionCode)
                    // <delimiter>
                    .append(" | ")
                    // <bc-sdk-version>
                    .append("BCSDK 6.4.6#60406")
                    //<delimiter>
                    .append(" | ")
                    // <os>
                    .append("Android " + Build.VERSION.SDK_INT + "#build" + Build.ID)
                    //<delimiter>
                    .append(", ");
            // <model> <name>, with '|' replaced so it cannot be taken for a delimiter
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // When the model already starts with the manufacturer name, only the model is used.
            // Its first letter is upper-cased and any | after it becomes a space, e.g.
            // manufacturer maker with model maker z|1 gives Maker z 1. startsWith is
            // case-sensitive, so Maker and maker don't match.
            if (model.startsWith(manufacturer)) {
                userAgentBuilder.append(Character.toUpperCase(model.charAt(0)) + model.substring(1).replaceAll("\\|", " "));
            } else {
                // Otherwise manufacturer and model are joined with a space, and every | becomes a
                // space.
                userAgentBuilder.append((manufacturer + " " + model).replaceAll("\\|", " "));
            }

            this.userAgent = userAgentBuilder.toString();
        }
        headers.put("User-Agent", this.userAgent);
        // In milliseconds, unlike the seconds used in the signature.
        headers.put("X-Timestamp", System.currentTimeMillis() + "");
        headers.put("X-Language", this.language.name());
        return headers;
    }

    /**
     * Host for ordinary API calls, derived from the environment's host rather than its CA host.
     * With an active session every -api is removed, e.g. x-api.y becomes x.y, before the same
     * staging override and BCN domain rules as resolveRootHost apply. buildHeaders calls this too,
     * so the signed host equals the host the caller set.
     */
    private String resolveHost(final boolean sessionActive) {
        // resolve host - keep in sync with resolveRootHost
        String host = this.environment.getHost(this.context);
        if(sessionActive) {
            host = host.replace("-api", "");
        }
        if(this.environment == BCTokenManager.Environment.STAGING && this.stagingHostOverride != null && this.stagingHostOverride.length() >= 0) {
            return host.replace(context.getString(R.string.privatra_sdk_token_base_endpoint_staging), this.stagingHostOverride);
        }
        if(this.domain != null && this.domain == BCDomain.BCN) {
            host = host.replace(this.environment.getBaseEndpoint(this.context), this.domain.getBaseEndpoint(this.context, this.environment));
        }
        return host;
    }

    /**
     * Turns a parameter map into a query string in insertion order. An empty map gives an empty
     * string; otherwise ? comes before the first pair and & between pairs. Keys and values are
     * form-encoded as UTF-8, so a space becomes +, and a null value gives key=. Example: card_id=a
     * b and callback_url=null give ?card_id=a+b&callback_url=.
     */
    private String buildQuery(LinkedHashMap<String, Object> params) {
        StringBuilder query = new StringBuilder();
        try {
            boolean begin = true;
            for(Map.Entry<String, Object> param : params.entrySet()) {
                if(begin) {
                    begin = false;
                    query.append("?");
                } else {
                    query.append("&");
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=");
                if(param.getValue() == null) {
                    query.append("");
                } else {
                    query.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException enc) {
            // muted
        }
        return query.toString();
    }
}
