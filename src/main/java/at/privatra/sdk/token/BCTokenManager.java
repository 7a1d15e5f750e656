/*
 * Defines the public contract of the token SDK: an Environment enum that picks string resources
 * per deployment, the callback interfaces through which asynchronous results, biometric outcomes,
 * payment events, loyalty notices and resets reach the app, and the Instance holder that hands out
 * one shared TokenManagerImpl. Callers first go through an Instance.init overload to configure
 * that shared object, and later code fetches it with Instance.get, which throws until it reports
 * itself initialized. Most operations declare BCTokenException and deliver their value through a
 * BCTokenResultCallback typed to that value.
 */
package at.privatra.sdk.token;

import android.content.Context;
import android.util.Log;

import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

public interface BCTokenManager {
    /**
     * Every lookup needs a Context because endpoints, hosts and socket endpoints are read from
     * Android string resources rather than held in the enum.
     */
    enum Environment {
        PRODUCTION,
        SANDBOX,
        STAGING;

        /**
         * PRODUCTION has no case of its own and is served by the default branch here and in every
         * lookup below, so a constant added without its own case would resolve to the production
         * resources.
         */
        protected String getBaseEndpoint(Context context) {
            switch (this) {
                case STAGING:
                    return context.getString(R.string.privatra_sdk_token_base_endpoint_staging);
                case SANDBOX:
                    return context.getString(R.string.privatra_sdk_token_base_endpoint_sandbox);
                default:
                    return context.getString(R.string.privatra_sdk_token_base_endpoint_production);
            }
        }

        protected String getHost(Context context) {
            switch (this) {
                case STAGING:
                    return context.getString(R.string.privatra_sdk_token_host_staging);
                case SANDBOX:
                    return context.getString(R.string.privatra_sdk_token_host_sandbox);
                default:
                    return context.getString(R.string.privatra_sdk_token_host_production);
            }
        }

        /**
         * Uses the same STAGING, SANDBOX and default split as getHost, returning the matching
         * host_ca resource.
         */
        protected String getHostCA(Context context) {
            switch (this) {
                case STAGING:
                    return context.getString(R.string.privatra_sdk_token_host_ca_staging);
                case SANDBOX:
                    return context.getString(R.string.privatra_sdk_token_host_ca_sandbox);
                default:
                    return context.getString(R.string.privatra_sdk_token_host_ca_production);
            }
        }

        /**
         * STAGING and SANDBOX share Log.DEBUG through the fall-through case, while PRODUCTION gets
         * the fixed value 9 from the default branch.
         */
        protected int getLogLevel() {
            switch (this) {
                case STAGING:
                case SANDBOX:
                    return Log.DEBUG;
                default:
                    return 9;
            }
        }

        protected String getSocketEndpoint(Context context) {
            switch (this) {
                case STAGING:
                    return context.getString(R.string.privatra_sdk_token_socket_endpoint_staging);
                case SANDBOX:
                    return context.getString(R.string.privatra_sdk_token_socket_endpoint_sandbox);
                default:
                    return context.getString(R.string.privatra_sdk_token_socket_endpoint_production);
            }
        }
    }

    /**
     * Generic result channel used by most asynchronous calls; T is the produced value, for example
     * Boolean for PIN setup and unlock or String for the URL requests.
     */
    interface BCTokenResultCallback<T> {
        void onResult(T result);
        void onError(BCTokenException error);
    }

    /**
     * Used by the approvePayment overload that takes an amount and currency, which delivers a
     * reference and a cvv instead of a single value.
     */
    interface BCTokenApproveResultCallback {
        void onResult(String reference, String cvv);
        void onError(BCTokenException exception);
    }

    /**
     * Keeps the biometric outcome (error, failed, succeeded) apart from the unlock outcome, which
     * comes through onUnlockResult or onUnlockError.
     */
    interface BCTokenFingerprintCallback {
        void onAuthenticationError(BCTokenFingerprintException exception);
        void onAuthenticationFailed(BCTokenFingerprintException exception);
        void onAuthenticationSucceeded();
        void onUnlockResult(Boolean result);
        void onUnlockError(BCTokenException exception);
    }

    interface BCTokenLoyalityCallback {
        void onReceiveLoyaltyNotification();
    }

    /**
     * Registered with setPaymentCallback and removed with unregisterPaymentCallback. Its
     * confirmation requests carry a long messageId, the parameter type that approvePayment,
     * cancelPayment, approveMerchantTokenRequest and cancelMerchantTokenRequest take.
     */
    interface BCTokenPaymentCallback {
        void onPaymentDidSucceed(String message, int id, String title, String body, String type);
        void onPaymentDidFail(String message, int id, String title, String body, String type);
        void onReceiveNotification(String body, long messageId, String title, String type, BCNotificationType notificationType);
        void onTokenBurned(String reference, boolean dueToTermination);
        void onRequestMerchantTokenConfirmation(String reference, long messageId, String token, int numOfCoins, String currency, String title, String type);
        void onRequestPaymentConfirmation(String reference, long messageId, boolean secure, int numOfCoins, String currency, String title, String type, boolean dynamical, int[] values, BCTransactionType transactionType);
        void onMerchantTokenUpdate(BCMerchantTokenMessage message);
    }

    /**
     * onResetInvalidKeystore is a separate path from onReset, so an implementation has to handle
     * both kinds of reset as well as onError.
     */
    interface BCTokenResetCallback {
        void onReset();
        void onError(BCTokenException exception);
        void onResetInvalidKeystore();
    }

    /**
     * Holds the single TokenManagerImpl behind the interface; the init overloads and get all reach
     * it through getInstance.
     */
    class Instance {
        /**
         * Created lazily on first getInstance call and never cleared in this class, so it lives as
         * long as the class stays loaded.
         */
        private static TokenManagerImpl instance;

        /**
         * Each init overload passes its arguments to the matching initialize on the shared
         * instance and returns that instance, so calling init again works on the same object
         * instead of creating a new one.
         */
        public static BCTokenManager init(Context context, Environment environment, BCTokenResetCallback callback) throws BCTokenException {
            TokenManagerImpl manager = getInstance();
            manager.initialize(context, environment, callback);
            return manager;
        }

        public static BCTokenManager init(Context context, Environment environment, BCTokenResetCallback callback, BCRandomMode mode) throws BCTokenException {
            TokenManagerImpl manager = getInstance();
            manager.initialize(context, environment, callback, mode);
            return manager;
        }

        public static BCTokenManager init(Context context, Environment environment, BCTokenResetCallback callback, BCDomain domain) throws BCTokenException {
            TokenManagerImpl manager = getInstance();
            manager.initialize(context, environment, callback, domain);
            return manager;
        }

        /**
         * Only this overload accepts customStagingEndpoint, which is forwarded together with the
         * domain.
         */
        public static BCTokenManager init(Context context, Environment environment, BCTokenResetCallback callback, BCDomain domain, String customStagingEndpoint) throws BCTokenException {
            TokenManagerImpl manager = getInstance();
            manager.initialize(context, environment, callback, domain, customStagingEndpoint);
            return manager;
        }

        /**
         * Plain null check: the first caller creates the object and every later call returns that
         * same object.
         */
        protected static TokenManagerImpl getInstance() {
            if (instance == null) {
                instance = new TokenManagerImpl();
            }
            return instance;
        }

        /**
         * Unlike init, get configures nothing; it returns the shared instance only when
         * isInitialized is true and otherwise throws BCTokenSDKNotInitializedException, a
         * BCTokenException subclass.
         */
        public static BCTokenManager get() throws BCTokenException {
            TokenManagerImpl instance = getInstance();
            if (instance.isInitialized()) {
                return instance;
            }
            throw new BCTokenSDKNotInitializedException();
        }
    }

    void getRetailerDetail(String cardId, BCTokenResultCallback<BCRetailer> callback) throws BCTokenException;

    void postQRCode(String qrcode, BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException;

    void postQRCode(String qrcode, String cardNumber, BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException;

    void postQRCode(String qrcode, String webReferenceId, String serviceAccountId, BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException;

    void getPortalUrl(BCTokenResultCallback<String> callback) throws BCTokenException;

    void requestPortalUrlForCard(String targetAudience, String cardId, BCPortalDeepLink deepLink, BCTokenResultCallback<String> callback) throws BCTokenException;

    void getNewCardUrl(BCTokenResultCallback<String> callback) throws BCTokenException;

    void getBottomSheetWebViewUrl(BCTokenResultCallback<String> callback) throws BCTokenException;

    /**
     * The setupPin overloads take the PIN as a byte array and report a Boolean; this one takes a
     * single String named str, while the others take username and lang separately and the last
     * adds a byte array key.
     */
    void setupPin(byte[] pin, String str, boolean enableFingerprintUnlock, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void setupPin(byte[] pin, String username, String lang, boolean enableFingerprintUnlock, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void setupPin(byte[] pin, String username, String lang, boolean enableFingerprintUnlock, byte[] key, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void unlockWithFaceDetection(BCTokenFingerprintCallback callback) throws BCTokenException;

    void unlockWithFingerprint(BCTokenFingerprintCallback callback) throws BCTokenException;

    void stopUnlockWithFingerprint() throws BCTokenException;

    void stopUnlockWithFaceDetection() throws BCTokenException;

    void stopUnlockWithBiometric() throws BCTokenException;

    boolean lock() throws BCTokenException;

    boolean isFingerprintAvailable();

    boolean deactivateFingerprint() throws BCTokenException;

    boolean isFingerprintActive() throws BCTokenException;

    boolean isUnlocked();

    /**
     * Takes the PIN as a byte array like setupPin, plus a fingerprint flag, and reports a Boolean
     * result.
     */
    void unlockWithPin(byte[] pin, boolean fingerprint, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    /**
     * Unlike the fingerprint and face unlocks, this needs a FragmentActivity and a
     * BCBiometricPromptInfo; the stop methods above end the matching unlock.
     */
    void unlockWithBiometric(FragmentActivity activity, BCBiometricPromptInfo promptInfo, BCTokenFingerprintCallback callback) throws BCTokenException;

    /**
     * keepFingerprintActive travels with the old and new PIN, both given as byte arrays.
     */
    void changePin(byte[] oldPin, byte[] newPin, boolean keepFingerprintActive, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    Environment getEnvironment();

    BCSdkState getState();

    boolean isEnableExtendedCustomTextProvider() throws BCTokenException;

    int getNumOfFailedUnlocks() throws BCTokenException;

    int getNumOfMaxUnlockAttempts();

    BCUiSdkConfig getUiSdkConfig() throws BCTokenException;

    String getActiveUserId() throws BCTokenException;

    String getPrivaTraID() throws BCTokenException;

    /**
     * Like getCards and getCardDetail below, this returns a value directly and also takes a
     * callback for a result.
     */
    String requestBarcodeForCard(String cardId, BCTokenResultCallback<BCBarcode> callback) throws BCTokenException;

    List<BCCard> getCards(BCTokenResultCallback<List<BCCard>> callback) throws BCTokenException;

    void requestCardRequestToken(BCTokenResultCallback<String> callback) throws BCTokenException;

    void requestDiscoverViewUrl(BCTokenResultCallback<String> callback) throws BCTokenException;

    void requestTimelineViewUrl(BCTokenResultCallback<String> callback) throws BCTokenException;

    /**
     * The reset, loyalty and payment callbacks each come as a set and unregister pair that takes
     * the callback object itself.
     */
    void setResetCallback(BCTokenResetCallback callback);

    void unregisterResetCallback(BCTokenResetCallback callback);

    void reset() throws BCTokenException;

    void setupSDKWithBiometricsOnly(String authenticationSDKId, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void setLoyalityCallback(BCTokenLoyalityCallback callback);

    void clearLoyaltyNotification();

    BCLoyaltyNotification getValidatedLoyaltyNotification();

    void unregisterLoyaltyCallback(BCTokenLoyalityCallback callback);

    void approvePayment(long messageId, String type, int uid, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void approveMerchantTokenRequest(long messageId, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void cancelMerchantTokenRequest(long messageId, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void acknowledgeNotification(long messageId, BCAcknowledgeType type, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    /**
     * Second approvePayment overload: it takes an amount and currency as strings instead of a
     * messageId and reports through BCTokenApproveResultCallback.
     */
    void approvePayment(String amount, String currency, BCTokenApproveResultCallback callback) throws BCTokenException;

    void cancelPayment(long messageId, String type, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void setPaymentCallback(BCTokenPaymentCallback callback);

    void unregisterPaymentCallback(BCTokenPaymentCallback callback);

    /**
     * Unlike most operations, hasOnboardedCards and requestTermsOfConditionsUrl declare no
     * BCTokenException, so checked failures can only reach the caller through onError.
     */
    void hasOnboardedCards(BCTokenResultCallback<Boolean> callback);

    void removeCard(String messageId, BCTokenResultCallback<Boolean> callback) throws BCTokenException;

    void requestTermsOfConditionsUrl(BCTokenResultCallback<String> callback);

    void requestTutorial(BCTokenResultCallback<BCTutorial> callback) throws BCTokenException;

    void requestOnboardingUrl(String cardId, BCTokenResultCallback<String> callback) throws BCTokenException;

    BCCard getCardDetail(String cardId, BCTokenResultCallback<BCCard> callback) throws BCTokenException;

    boolean isShowDefaultCard() throws BCTokenException;

    boolean isShowCardSettings() throws BCTokenException;

    void requestVasPaymentSuccessUrl(BCTokenResultCallback<String> callback) throws BCTokenException;

    void requestCardMenuItemsForCard(String cardId, BCTokenResultCallback<BCCardMenu> callback) throws BCTokenException;

    int getPinLength() throws BCTokenException;

    void requestLoyaltyClaimToken(BCTokenResultCallback<String> callback) throws BCTokenException;

    /**
     * setCardIndex stores an index that getLastCardIndex returns; neither declares
     * BCTokenException.
     */
    void setCardIndex(int cardIndex);

    /**
     * Takes the SDK's own language list and returns it as an AndroidX LocaleListCompat.
     */
    LocaleListCompat setLanguages(List<BCLanguage> languages);

    int getLastCardIndex();
}
