/*
 * Manages a token wallet on the device. The first initialize builds the key store, preferences,
 * encrypted state, HTTPS client and websocket manager; every later operation reads that shared
 * state. Most public methods check initialization, and usually the unlock, synchronously, then run
 * one REST call on the thread pool through inBackground and report on the main thread. Wallet
 * setup and PIN unlock change the shared state in a fixed order, and a successful PIN unlock ends
 * only when the certificate migration task calls back. Websocket events come in through the
 * payment callback interface, are stored where they need an answer, and are passed to the
 * registered listeners on the main thread.
 */
package at.privatra.sdk.token;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.FragmentActivity;

import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.core.Logger;
import at.privatra.sdk.core.network.BCRestHttpRequestException;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The Token SDK: the wallet with its PIN, the cards, payment barcodes and approvals. REST calls go
 * through TokenHttpsClient, the state lives in TokenState (encrypted with the PIN), keys and
 * certificates in the AndroidKeyStore, and payments arrive through the websocket, whose events
 * are handed on to the payment callbacks.
 */
class TokenManagerImpl implements BCTokenManager, BCTokenWebSocketManager.BCTokenWebSocketPaymentCallback {

    /**
     * Tag for every BCLog error written by this class.
     */
    private static final String TAG = "BCTokenManager";
    /**
     * Alias of the original HTTPS client key. Its store is always built, because the preferences
     * are tied to it even after the EC key takes over.
     */
    private static final String HTTPS_KEY_ALIAS = "at.privatra.sdk.token.BC_TOKEN_HTTPS";
    /**
     * Whether a key exists under this alias decides, in initialize, which store and key alias the
     * HTTPS client and websocket use.
     */
    private static final String HTTPS_EC_KEY_ALIAS = "at.privatra.sdk.token.BC_TOKEN_HTTPS_EC";
    /**
     * Alias under which setUp stores the certificate returned by registerClient. Both network
     * clients are told to present it.
     */
    private static final String CLIENT_CERTIFICATE_ALIAS = "at.privatra.sdk.token.BC_TOKEN_X-SIGNED";
    /**
     * Alias of the trusted server certificate. The same alias with "-Old" appended holds the one
     * trusted before it.
     */
    private static final String SERVER_CERTIFICATE_ALIAS = "at.privatra.sdk.token.BC_TOKEN_CA";
    /**
     * Consecutive wrong PINs allowed, counted in the state's counter. With 3, the third wrong PIN
     * in a row wipes the wallet.
     */
    private static final int MAX_UNLOCK_ATTEMPTS = 3;

    /**
     * Package-visible and null until initialize has run once. After that, initialize never
     * replaces them.
     */
    Context context;
    BCTokenSecureKeyStore httpsStore;
    TokenHttpsClient api;
    BCTokenWebSocketManager webSocketManager;
    TokenState tokenStore;

    private TokenSharedPreferencesManager preferences;
    private Environment environment;
    private BCRandomMode randomMode;
    private boolean initialized;
    /**
     * Holds the caller's callback from a successful PIN unlock until finishCallback clears it. A
     * second unlock before that overwrites it, so only the latest caller is answered.
     */
    private BCTokenResultCallback<Boolean> pendingUnlockCallback;
    /**
     * Posts websocket events and the end of the certificate migration to the main thread, so
     * listeners never run on a socket or pool thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Listener lists are always iterated over a copy, so a listener may unregister itself while it
     * is being notified.
     */
    private final List<BCTokenResetCallback> resetCallbacks = new ArrayList<>();
    private final List<BCTokenPaymentCallback> paymentCallbacks = new ArrayList<>();
    private final List<BCTokenLoyalityCallback> loyaltyCallbacks = new ArrayList<>();

    /**
     * A piece of work for the thread pool.
     */
    private interface Work<T> {
        /**
         * Runs on a pool thread. Whatever it throws reaches the callback's onError after
         * toTokenException has mapped it.
         */
        T run() throws Exception;
    }

    /**
     * Instances are unusable until one of the initialize overloads has succeeded. Until then,
     * ensureInitialized throws.
     */
    protected TokenManagerImpl() {
    }

    //region initialization

    void initialize(Context context, Environment environment, BCTokenResetCallback callback) throws BCTokenException {
        // The overloads differ only in which of mode, domain and custom endpoint they pass on.
        // Each argument they leave out becomes null.
        initialize(context, environment, callback, null, null, null);
    }

    void initialize(Context context, Environment environment, BCTokenResetCallback callback, BCRandomMode mode) throws BCTokenException {
        initialize(context, environment, callback, mode, null, null);
    }

    void initialize(Context context, Environment environment, BCTokenResetCallback callback, BCDomain domain) throws BCTokenException {
        initialize(context, environment, callback, null, domain, null);
    }

    /**
     * The custom staging endpoint is handed to both the HTTPS client and the websocket builder.
     */
    void initialize(Context context, Environment environment, BCTokenResetCallback callback, BCDomain domain, String customStagingEndpoint) throws BCTokenException {
        initialize(context, environment, callback, null, domain, customStagingEndpoint);
    }

    /**
     * The first call sets up the key store, the encrypted state and the clients; later calls only
     * register the reset callback.
     */
    private synchronized void initialize(Context context, Environment environment, BCTokenResetCallback callback,
                                         BCRandomMode mode, BCDomain domain, String customStagingEndpoint) throws BCTokenException {
        // Registered before the initialized check, so repeated initialize calls still add their
        // listener. setResetCallback drops a null or an already registered one.
        setResetCallback(callback);
        // On later calls the environment, mode, domain and endpoint given are ignored. The first
        // successful call fixes them.
        if (initialized) {
            return;
        }
        try {
            // The application context is kept when available, so no activity outlives its screen
            // through this long-lived object.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.environment = environment;
            this.randomMode = mode;
            Logger logger = new Logger();
            logger.setLogLevel(environment.getLogLevel());
            BCLog.setLogger(logger);

            BCTokenSecureKeyStore rsaStore = new BCTokenSecureKeyStore(this.context, HTTPS_KEY_ALIAS, false);
            // When the EC key exists, httpsStore and keyAlias both switch to it. Otherwise the RSA
            // store serves HTTPS as well.
            boolean migrated = BCTokenSecureKeyStore.hasKey(HTTPS_EC_KEY_ALIAS);
            httpsStore = migrated ? new BCTokenSecureKeyStore(this.context, HTTPS_EC_KEY_ALIAS, true) : rsaStore;
            String keyAlias = migrated ? HTTPS_EC_KEY_ALIAS : HTTPS_KEY_ALIAS;

            // The preferences always get the RSA store, whichever store HTTPS uses.
            preferences = TokenSharedPreferencesManager.getInstance(this.context, rsaStore, mode);
            tokenStore = new TokenState(this.context, preferences);
            // The client gets the device id from the preferences, and the state from which route()
            // later reads the JWT.
            api = new TokenHttpsClient(this.context, environment, customStagingEndpoint, domain, preferences.getDeviceId(), tokenStore);
            api.setCertificateSpec(CLIENT_CERTIFICATE_ALIAS, keyAlias);
            // The manager passes itself as the payment callback, so websocket events come back
            // through the on... methods at the end of this class.
            webSocketManager = BCTokenWebSocketManager.Builder.create(this.context, environment, customStagingEndpoint, domain, tokenStore, this);
            webSocketManager.setClientCertificateSpec(CLIENT_CERTIFICATE_ALIAS, keyAlias);
            // Set only after every step has succeeded. If any step throws, the next call runs the
            // whole setup again.
            initialized = true;
        } catch (BCTokenSdkException | PreferencesException e) {
            // Only these two exception types are wrapped, and their message is kept. Others escape
            // unchanged.
            throw new BCTokenInternalException(e.getMessage());
        }
    }

    /**
     * Unsynchronized read. It may lag behind an initialize running on another thread.
     */
    boolean isInitialized() {
        return initialized;
    }

    //endregion

    //region helpers

    /**
     * Runs the work on the thread pool and hands its result, or its failure as a BCTokenException,
     * to the callback on the main thread.
     */
    private <T> void inBackground(final Work<T> work, final BCTokenResultCallback<T> callback) {
        // Executed on the shared thread pool rather than the serial executor, so several requests
        // from this class can run at the same time.
        new BCBackgroundTask<Void, Void, T>() {
            @Override
            protected T handleBackground(Void... params) throws Exception {
                return work.run();
            }

            @Override
            protected void handleResult(T result) {
                // A null callback is allowed. The work still runs, and its result or failure is
                // only logged or dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            protected void handleError(Exception error) {
                // String.valueOf turns a null message into the text "null" instead of failing
                // inside the error path.
                BCLog.e(TAG, String.valueOf(error.getMessage()));
                if (callback != null) {
                    callback.onError(toTokenException(error));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A request that reached no server is a network error; other failures keep their message.
     */
    static BCTokenException toTokenException(Exception error) {
        // Exceptions thrown as BCTokenException inside a Work, such as the locked or not-allowed
        // ones, pass through with their type intact.
        if (error instanceof BCTokenException) {
            return (BCTokenException) error;
        }
        // Example: a BCRestHttpRequestException with error code 0 becomes
        // BCTokenNoNetworkException, while one with code 500 falls through to
        // BCTokenInternalException.
        if (error instanceof BCRestHttpRequestException && ((BCRestHttpRequestException) error).getErrorCode() == 0) {
            return new BCTokenNoNetworkException(error.getMessage());
        }
        return new BCTokenInternalException(error.getMessage());
    }

    /**
     * Throws synchronously on the caller's thread, before any background work is started.
     */
    private void ensureInitialized() throws BCTokenException {
        if (!initialized) {
            throw new BCTokenSDKNotInitializedException();
        }
    }

    /**
     * The route of a request: the device's JWT. It authorizes requests before the session is
     * confirmed; later the requests are signed.
     */
    private String route() throws BCTokenException {
        // Read at the moment each request is built, so calls made right after setUp stores the JWT
        // already carry it.
        return tokenStore.getDeviceId();
    }

    /**
     * The wallet secret sent to the server: SHA-256 over the salt followed by the PIN, so the PIN
     * itself never leaves the device.
     */
    private static byte[] keyHash(byte[] salt, byte[] pin) throws Exception {
        // Example: salt bytes S and PIN bytes "1234" give SHA-256(S followed by "1234"), a 32-byte
        // value. digest(pin) adds the PIN and then finishes the hash.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        return digest.digest(pin);
    }

    /**
     * Any length other than 4 or 6 maps to Pin8. unlockWithPin calls this without checkPinLength,
     * so there a 5-byte PIN would also map to Pin8.
     */
    private static BCUnlockType pinUnlockType(int length) {
        switch (length) {
            case 4:
                return BCUnlockType.BCUnlockTypePin4;
            case 6:
                return BCUnlockType.BCUnlockTypePin6;
            default:
                return BCUnlockType.BCUnlockTypePin8;
        }
    }

    /**
     * A null PIN and any length other than 4, 6 or 8 are rejected before any background work
     * starts.
     */
    private static void checkPinLength(byte[] pin) throws BCTokenInvalidPinLengthException {
        if (pin == null || (pin.length != 4 && pin.length != 6 && pin.length != 8)) {
            throw new BCTokenInvalidPinLengthException();
        }
    }

    //endregion

    //region wallet, PIN and unlock

    @Override
    public void setupPin(byte[] pin, String str, boolean enableFingerprintUnlock, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        // str is passed on as the username, with no language and no migration key.
        setupPin(pin, str, null, enableFingerprintUnlock, null, callback);
    }

    @Override
    public void setupPin(byte[] pin, String username, String lang, boolean enableFingerprintUnlock, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        setupPin(pin, username, lang, enableFingerprintUnlock, null, callback);
    }

    /**
     * Registers the device (a CSR for the client certificate), stores the PIN as the key of the
     * encrypted state and creates the wallet, or migrates an old one when a migration key is given.
     */
    @Override
    public void setupPin(final byte[] pin, final String username, final String lang, final boolean enableFingerprintUnlock,
                         final byte[] key, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        // A bad PIN length fails here, synchronously, and nothing is registered.
        checkPinLength(pin);
        // Example: a 6-byte PIN sets BCUnlockTypePin6 and uses the PIN itself as the secret of the
        // state.
        setUp(pin, username, enableFingerprintUnlock, key, pinUnlockType(pin.length), callback);
    }

    @Override
    public void setupSDKWithBiometricsOnly(String authenticationSDKId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        // With biometrics only, 16 random bytes take the place of a PIN. The state is always
        // unlocked with the encrypted flag true and unlock type TouchId. The authentication SDK id
        // is passed on as the username.
        byte[] secret = new byte[16];
        new SecureRandom().nextBytes(secret);
        setUp(secret, authenticationSDKId, true, null, BCUnlockType.BCUnlockTypeTouchId, callback);
    }

    private void setUp(final byte[] secret, final String username, final boolean encrypted, final byte[] migrationKey,
                       final BCUnlockType unlockType, BCTokenResultCallback<Boolean> callback) {
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The CSR is built from the active HTTPS key. The returned certificate is stored
                // next, so the later calls can present it.
                BCTokenCertificate certificate = api.registerClient(CsrGenerator.createCsr(httpsStore), username);
                httpsStore.setClientCertificate(CLIENT_CERTIFICATE_ALIAS, certificate.getCert());
                // The secret is stored before the state is unlocked with it. If a later step
                // fails, the certificate and the stored secret remain in place.
                preferences.setPin(secret);
                // The encrypted flag is the caller's enableFingerprintUnlock, or true for the
                // biometrics-only setup.
                if (!tokenStore.unlock(secret, encrypted)) {
                    throw new BCTokenInternalException("The new PIN was not accepted.");
                }
                tokenStore.setUnlockType(unlockType);
                // The JWT saved here is what route() returns for createWallet or migrateWallet
                // just below.
                tokenStore.setDeviceId(certificate.getJwt());
                tokenStore.setSessionToken(certificate.getCertUuid());
                // The wallet secret comes from rotateSeed under the random mode given to
                // initialize. Only this value is sent to the server.
                byte[] walletSecret = tokenStore.rotateSeed(randomMode);
                // A non-null migration key moves an existing wallet instead of creating a new one.
                ReferenceResponse wallet = migrationKey == null
                        ? api.createWallet(route(), walletSecret)
                        : api.migrateWallet(route(), walletSecret, migrationKey);
                // The wallet reference is stored as the fingerprint id, which getPrivaTraID
                // returns.
                tokenStore.setFingerprintId(wallet.getReference());
                if (username != null) {
                    // The username is kept as the push token, which getActiveUserId returns. A
                    // null username leaves the previous value in place.
                    tokenStore.setPushToken(username);
                }
                tokenStore.setConfirmed(true);
                tokenStore.setCounter(0);
                // unlockWithPin only proceeds once this state is set, so a setup that fails
                // earlier cannot be unlocked.
                tokenStore.setSdkState(BCSdkState.SDK_REGISTERED);
                // The websocket is connected only after registration has fully succeeded.
                webSocketManager.connect();
                return true;
            }
        }, callback);
    }

    /**
     * A wrong PIN counts as a failed attempt; after MAX_UNLOCK_ATTEMPTS of them the wallet is
     * reset. After a successful unlock the client key is migrated to EC where needed, and the
     * result is reported once that is done.
     */
    @Override
    public void unlockWithPin(final byte[] pin, final boolean fingerprint, final BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        // Checked synchronously. Without a registered wallet, nothing runs and no attempt is
        // counted.
        if (tokenStore.getSdkState() != BCSdkState.SDK_REGISTERED) {
            throw new BCTokenNotAllowedException("No wallet is set up.");
        }
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The PIN check runs off the main thread. Its true or false comes back to onResult
                // below on the main thread.
                return tokenStore.unlock(pin, fingerprint);
            }
        }, new BCTokenResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean unlocked) {
                if (!unlocked) {
                    // The key that the wrong PIN derived must not stay cached.
                    tokenStore.clearSession(false);
                    // Example: counter 1 and a wrong PIN give 2, answered with onResult(false).
                    // Counter 2 and another wrong PIN give 3, which wipes the wallet and answers
                    // with BCTokenSDKLockedException.
                    int failed = tokenStore.getCounter() + 1;
                    tokenStore.setCounter(failed);
                    if (failed >= MAX_UNLOCK_ATTEMPTS) {
                        // Reset listeners hear of the wipe before the caller gets the locked
                        // error.
                        resetAfterFailedUnlocks();
                        callback.onError(new BCTokenSDKLockedException("Too many failed unlock attempts."));
                    } else {
                        callback.onResult(false);
                    }
                    return;
                }
                // One correct PIN clears the count of earlier failures.
                tokenStore.setCounter(0);
                tokenStore.setUnlockType(pinUnlockType(pin.length));
                // The preferences are brought up to date with the PIN while it is at hand after a
                // successful unlock.
                preferences.migrateSecurity(pin);
                webSocketManager.connect();
                // The caller is not answered here. finishCallback delivers true once the migration
                // task and the card refresh that follows it are done.
                pendingUnlockCallback = callback;
                // The rotation flag is set before the task starts, so it is already visible when
                // the task begins.
                tokenStore.setRotationInProgress(true);
                new CertificateMigrationTask(TokenManagerImpl.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(BCTokenException error) {
                // Errors from the unlock itself are forwarded unchanged and do not count as failed
                // attempts.
                callback.onError(error);
            }
        });
    }

    /**
     * Unlike reset(), nothing is deleted on the server. The device is wiped and each reset
     * listener gets onReset.
     */
    private void resetAfterFailedUnlocks() {
        wipe();
        for (BCTokenResetCallback resetCallback : new ArrayList<>(resetCallbacks)) {
            resetCallback.onReset();
        }
    }

    /**
     * Refreshes the cards once the key migration has finished, then reports the pending unlock.
     */
    static void notifyMigrationFinished(final TokenManagerImpl manager) {
        // Posted to the main thread, because the card refresh and the pending callback must not
        // run on the migration task's thread.
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The task carries the TRUE result that the pending unlock callback receives after
                // the refresh.
                BCTokenManagerCallbackTask task = new BCTokenManagerCallbackTask(manager, Boolean.TRUE);
                try {
                    // The raw cast lets MigrationResultCallback stand in for the typed card
                    // callback.
                    manager.getCards((BCTokenResultCallback) new MigrationResultCallback(task));
                } catch (BCTokenException e) {
                    // If getCards throws at once (not initialized or locked), the unlock is still
                    // reported as successful, without the refresh.
                    finishCallback(manager, Boolean.TRUE);
                }
            }
        });
    }

    static void finishCallback(TokenManagerImpl manager, Object value) {
        // Read and cleared in one step, so each stored callback is answered at most once. A second
        // call finds null and does nothing.
        BCTokenResultCallback<Boolean> callback = manager.pendingUnlockCallback;
        manager.pendingUnlockCallback = null;
        if (callback != null) {
            callback.onResult((Boolean) value);
        }
    }

    /**
     * The certificate that the key store trusts for the token server (DER encoded).
     */
    static InputStream getServerCertificate(TokenManagerImpl manager) throws Exception {
        // Read from the AndroidKeyStore. Throws BCTokenSdkException when nothing is stored under
        // the alias.
        return storedCertificate(SERVER_CERTIFICATE_ALIAS);
    }

    /**
     * The server certificate trusted before the last change, or null.
     */
    static InputStream getOldServerCertificate(TokenManagerImpl manager) throws Exception {
        // An AndroidKeyStore KeyStore must be loaded with null before aliases can be queried.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Returns null when the "-Old" alias is absent, instead of letting storedCertificate
        // throw.
        return keyStore.containsAlias(SERVER_CERTIFICATE_ALIAS + "-Old") ? storedCertificate(SERVER_CERTIFICATE_ALIAS + "-Old") : null;
    }

    private static InputStream storedCertificate(String alias) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // getCertificate returns null for an unknown alias, which becomes the explicit exception
        // below.
        Certificate certificate = keyStore.getCertificate(alias);
        if (certificate == null) {
            throw new BCTokenSdkException("Token SDK: No server certificate stored.");
        }
        // getEncoded gives the DER bytes, served from memory.
        return new ByteArrayInputStream(certificate.getEncoded());
    }

    /**
     * After the cards were refreshed, selects again the card that was current before.
     */
    void unlockPin(String cardReference) throws BCTokenException {
        // Linear search over the cached cards. Only the first card with a matching reference
        // counts.
        List<BCCard> cards = tokenStore.getSession().getCards();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getReference().equals(cardReference)) {
                // Example: if the previous reference is now at index 2, the card position becomes
                // 2. If no card matches, the position is left unchanged.
                preferences.setCardPosition(i);
                return;
            }
        }
    }

    @Override
    public void unlockWithFingerprint(BCTokenFingerprintCallback callback) throws BCTokenException {
        ensureInitialized();
        // A fingerprint match records TouchId as the unlock type.
        tokenStore.getFingerprintManager().authenticateFingerprint(biometricUnlock(callback, BCUnlockType.BCUnlockTypeTouchId));
    }

    @Override
    public void unlockWithFaceDetection(BCTokenFingerprintCallback callback) throws BCTokenException {
        ensureInitialized();
        // A face match records FaceId as the unlock type.
        tokenStore.getFingerprintManager().authenticateFace(biometricUnlock(callback, BCUnlockType.BCUnlockTypeFaceId));
    }

    @Override
    public void unlockWithBiometric(FragmentActivity activity, BCBiometricPromptInfo promptInfo, BCTokenFingerprintCallback callback) throws BCTokenException {
        ensureInitialized();
        // The system biometric prompt also records TouchId, the same as the fingerprint path.
        tokenStore.getFingerprintManager().authenticateBiometricPrompt(activity, promptInfo, biometricUnlock(callback, BCUnlockType.BCUnlockTypeTouchId));
    }

    /**
     * A biometric match hands back the secret that the fingerprint key encrypted; it unlocks the
     * state like the PIN.
     */
    private BCTokenFingerprintManager.FingerprintCallback biometricUnlock(final BCTokenFingerprintCallback callback, final BCUnlockType unlockType) {
        return new BCTokenFingerprintManager.FingerprintCallback() {
            @Override
            public void onAuthenticated(byte[] secret) {
                // Success of the sensor is reported before the state is unlocked. The unlock
                // result follows through onUnlockResult.
                callback.onAuthenticationSucceeded();
                // The decrypted secret opens the state with the encrypted flag true, in place of a
                // PIN.
                boolean unlocked = tokenStore.unlock(secret, true);
                // Unlike the PIN path, a failed unlock here adds no failed attempt and clears no
                // session, and a successful one starts no certificate migration.
                if (unlocked) {
                    tokenStore.setCounter(0);
                    tokenStore.setUnlockType(unlockType);
                    webSocketManager.connect();
                }
                callback.onUnlockResult(unlocked);
            }

            @Override
            public void onError(BCTokenFingerprintException exception) {
                callback.onAuthenticationError(exception);
            }

            @Override
            public void onFailed(String error) {
                callback.onAuthenticationFailed(new BCTokenFingerprintException(error));
            }
        };
    }

    @Override
    public void stopUnlockWithFingerprint() throws BCTokenException {
        ensureInitialized();
        // The fingerprint, face and biometric prompt stop methods all end up here and cancel the
        // same authentication.
        tokenStore.getFingerprintManager().cancelAuthentication();
    }

    @Override
    public void stopUnlockWithFaceDetection() throws BCTokenException {
        stopUnlockWithFingerprint();
    }

    @Override
    public void stopUnlockWithBiometric() throws BCTokenException {
        stopUnlockWithFingerprint();
    }

    @Override
    public boolean lock() throws BCTokenException {
        ensureInitialized();
        // The socket is closed before the session is cleared.
        disconnectNow();
        // The false flag matches the wrong-PIN path in unlockWithPin. The result of clearSession
        // is returned unchanged.
        return tokenStore.clearSession(false);
    }

    @Override
    public boolean isUnlocked() {
        // Returns false before initialize instead of throwing, unlike most methods of this class.
        return initialized && tokenStore.hasSecret();
    }

    @Override
    public boolean isFingerprintAvailable() {
        // Also false before initialize, so it never throws.
        return initialized && tokenStore.getFingerprintManager().isBiometricAvailable();
    }

    @Override
    public boolean deactivateFingerprint() throws BCTokenException {
        ensureInitialized();
        return tokenStore.getFingerprintManager().reset();
    }

    @Override
    public boolean isFingerprintActive() throws BCTokenException {
        ensureInitialized();
        return tokenStore.getFingerprintManager().isEnabled();
    }

    /**
     * The old PIN must open the stored salt and give the current wallet secret; the server then
     * takes the new secret, and the state is encrypted with the new PIN.
     */
    @Override
    public void changePin(final byte[] oldPin, final byte[] newPin, final boolean keepFingerprintActive, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        // The state must already be unlocked. Only the new PIN's length is checked; the old PIN is
        // tested below against the stored hash.
        tokenStore.ensureUnlocked();
        checkPinLength(newPin);
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The salt can only be read with the old PIN. A wrong old PIN gives null or a hash
                // that does not match.
                byte[] salt = preferences.getSalt(oldPin);
                byte[] current = tokenStore.getKeyHash();
                // Example: salt S and old PIN P must hash to the stored value. If they do not, the
                // result is false rather than an error, and the failed-unlock counter is not
                // touched.
                if (salt == null || current == null || !Arrays.equals(keyHash(salt, oldPin), current)) {
                    return false;
                }
                // A fresh 16-byte seed becomes the salt of the new secret, SHA-256(newSeed
                // followed by newPin).
                byte[] newSeed = new byte[16];
                new SecureRandom().nextBytes(newSeed);
                // The server is updated before the local state. If this call throws, the state
                // stays encrypted with the old PIN.
                api.updateWallet(route(), current, keyHash(newSeed, newPin));
                return tokenStore.changeSecret(newPin, keepFingerprintActive, newSeed);
            }
        }, callback);
    }

    /**
     * Deletes the wallet on the server (when one is set up and unlocked), then wipes the state on
     * the device.
     */
    @Override
    public void reset() throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The wallet is deleted on the server only when it is both unlocked and
                // registered. Otherwise the work just returns true.
                if (tokenStore.hasSecret() && tokenStore.getSdkState() == BCSdkState.SDK_REGISTERED) {
                    api.deleteWallet(route());
                }
                return true;
            }
        }, new BCTokenResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // The device is wiped whatever the server call did. Only the listener method
                // differs: onReset on success, onError on failure.
                wipe();
                for (BCTokenResetCallback resetCallback : new ArrayList<>(resetCallbacks)) {
                    resetCallback.onReset();
                }
            }

            @Override
            public void onError(BCTokenException error) {
                wipe();
                for (BCTokenResetCallback resetCallback : new ArrayList<>(resetCallbacks)) {
                    resetCallback.onError(error);
                }
            }
        });
    }

    /**
     * The socket goes at once, without waiting for its channel's leave: the unlock or new wallet
     * that follows (as after the PIN view's lock) connects anew, which connect() skips while the
     * old socket is open.
     */
    private void disconnectNow() {
        // The cast requires the manager built in initialize to be a BCTokenWebSocketImpl.
        BCTokenWebSocketImpl.disconnectSocket((BCTokenWebSocketImpl) webSocketManager, false);
    }

    private void wipe() {
        // Order: socket, then state, then stored secrets. The state is marked new last.
        disconnectNow();
        tokenStore.wipe();
        try {
            preferences.deleteSecrets();
        } catch (PreferencesException e) {
            // A failed delete is only logged. The wipe goes on and the state still becomes
            // SDK_NEW.
            BCLog.e(TAG, "Failed to delete the secrets.");
        }
        tokenStore.setSdkState(BCSdkState.SDK_NEW);
    }

    //endregion

    //region cards and barcodes

    /**
     * Returns the cached cards at once and refreshes them from the server; the callback gets the
     * refreshed list.
     */
    @Override
    public List<BCCard> getCards(BCTokenResultCallback<List<BCCard>> callback) throws BCTokenException {
        ensureInitialized();
        // Requires an unlocked state. Both checks throw synchronously.
        tokenStore.ensureUnlocked();
        inBackground(new Work<List<BCCard>>() {
            @Override
            public List<BCCard> run() throws Exception {
                // The unlock type goes along with the wallet request.
                CardListResponse response = api.getWallet(route(), tokenStore.getUnlockType());
                // A missing card list becomes an empty one, so the cache is cleared rather than
                // kept.
                LinkedList<BCTokenDto> cards = response.getCards() == null ? new LinkedList<BCTokenDto>() : response.getCards();
                tokenStore.getSession().replaceCards(cards);
                // Response fields go into differently named state fields. newCardUrl is stored as
                // the app id (getNewCardUrl), webviewUrl as the device name (getPortalUrl) and
                // newWebviewUrl as the account label (getBottomSheetWebViewUrl). showDefaultCard
                // and showCardSettingsIcon become the lock and push flags read by
                // isShowDefaultCard and isShowCardSettings.
                tokenStore.setAppId(response.getNewCardUrl());
                tokenStore.setDeviceName(response.getWebviewUrl());
                tokenStore.setAccountLabel(response.getNewWebviewUrl());
                tokenStore.setLockEnabled(response.getShowDefaultCard());
                tokenStore.setPushEnabled(response.getShowCardSettingsIcon());
                tokenStore.setTamperFlag(response.getExtendedCustomTextProviderEnabled());
                // A response without a UI configuration keeps the one stored earlier.
                if (response.getUiSdkConfig() != null) {
                    tokenStore.setUiConfig(response.getUiSdkConfig());
                }
                // The onboarded flag follows whether the server returned at least one card.
                preferences.setHasOnboardedCards(!cards.isEmpty());
                return tokenStore.getSession().getCards();
            }
        }, callback);
        // Returned before the background work has run, so it is the cache as it stood before this
        // refresh.
        return tokenStore.getSession().getCards();
    }

    @Override
    public BCCard getCardDetail(final String cardId, BCTokenResultCallback<BCCard> callback) throws BCTokenException {
        ensureInitialized();
        tokenStore.ensureUnlocked();
        inBackground(new Work<BCCard>() {
            @Override
            public BCCard run() throws Exception {
                BCTokenDto card = api.getCard(route(), cardId);
                // The cache is updated from the server's copy before the callback gets it.
                tokenStore.getSession().updateCard(card);
                return card.toBCCard();
            }
        }, callback);
        // The cached card, which may be stale, or whatever getCard gives when the card is not
        // cached.
        return tokenStore.getSession().getCard(cardId);
    }

    @Override
    public void hasOnboardedCards(BCTokenResultCallback<Boolean> callback) {
        // Answers synchronously, with false before initialize.
        callback.onResult(initialized && preferences.hasOnboardedCards());
    }

    @Override
    public void removeCard(final String cardId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        tokenStore.ensureUnlocked();
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // Deleted on the server first. The cached card is removed only when that call
                // succeeds.
                api.deleteCard(route(), cardId);
                tokenStore.getSession().removeCard(cardId);
                return true;
            }
        }, callback);
    }

    /**
     * Returns a stored offline barcode for the card at once (null when none is left), and asks the
     * server for a fresh online one, which the callback gets; the server also refills the offline
     * barcodes.
     */
    @Override
    public String requestBarcodeForCard(final String cardId, BCTokenResultCallback<BCBarcode> callback) throws BCTokenException {
        ensureInitialized();
        tokenStore.ensureUnlocked();
        final CardCache cards = tokenStore.getSession();
        // An unknown card id fails synchronously, before any barcode is taken.
        if (cards.getCard(cardId) == null) {
            throw new BCTokenNoCardException("No card " + cardId);
        }
        // Expired barcodes are dropped first, so none of them can be returned or reported.
        cards.removeExpiredBarcodes(cardId);
        // Captured before popBarcode, so the list sent to the server still includes the barcode
        // returned to the caller.
        final String storedBarcodes = cards.getBarcodesAsString(cardId);
        final String offlineBarcode = cards.popBarcode(cardId);
        inBackground(new Work<BCBarcode>() {
            @Override
            public BCBarcode run() throws Exception {
                // The key hash goes along as proof of the wallet secret, together with the stored
                // barcodes and the tokens used on this card.
                TokenOverviewResponse response = api.createSession(route(), tokenStore.getKeyHash(), cardId, null,
                        storedBarcodes, cards.getUsedTokens(cardId));
                // Used tokens are cleared only after the server has received them. A failed call
                // keeps them for the next request.
                cards.clearUsedTokens(cardId);
                // The stored offline barcodes are replaced only when the response contains some.
                if (response.getOfflineTokens() != null) {
                    cards.setBarcodes(cardId, response.getOfflineTokens());
                }
                return new BCBarcode(response.getBarcode(), response.getShortcode(), response.getWebviewUrl(), response.getUnreadMessages());
            }
        }, callback);
        return offlineBarcode;
    }

    @Override
    public void setCardIndex(int cardIndex) {
        preferences.setCardPosition(cardIndex);
    }

    @Override
    public int getLastCardIndex() {
        // Returns 0 before initialize instead of throwing.
        return initialized ? preferences.getCardPosition() : 0;
    }

    //endregion

    //region URLs, tokens and content

    @Override
    public void getPortalUrl(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        // Answers synchronously with the value the last getCards refresh stored from the webview
        // URL.
        callback.onResult(tokenStore.getDeviceName());
    }

    @Override
    public void getNewCardUrl(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        // The value stored from newCardUrl by the last getCards refresh.
        callback.onResult(tokenStore.getAppId());
    }

    @Override
    public void getBottomSheetWebViewUrl(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        // The value stored from newWebviewUrl by the last getCards refresh.
        callback.onResult(tokenStore.getAccountLabel());
    }

    @Override
    public void requestPortalUrlForCard(final String targetAudience, final String cardId, final BCPortalDeepLink deepLink, BCTokenResultCallback<String> callback) throws BCTokenException {
        // These URL and token requests check only initialization, not the unlock.
        ensureInitialized();
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                return api.getPortalLink(route(), deepLink, cardId, targetAudience).getUrl();
            }
        }, callback);
    }

    @Override
    public void requestTermsOfConditionsUrl(BCTokenResultCallback<String> callback) {
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                // Checked inside the work, so an uninitialized SDK is reported through onError
                // rather than thrown to the caller.
                ensureInitialized();
                return api.getPortalLink(route(), BCPortalDeepLink.TERMS, null, null).getUrl();
            }
        }, callback);
    }

    @Override
    public void requestOnboardingUrl(final String cardId, BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                return api.getOnboarding(route(), cardId).getUrl();
            }
        }, callback);
    }

    @Override
    public void requestDiscoverViewUrl(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                return api.getDiscoverWebViewUrl(route()).getUrl();
            }
        }, callback);
    }

    @Override
    public void requestTimelineViewUrl(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                return api.getTimelineWebViewUrl(route()).getUrl();
            }
        }, callback);
    }

    @Override
    public void requestVasPaymentSuccessUrl(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                return api.getPaymentSuccessWebViewUrl(route()).getUrl();
            }
        }, callback);
    }

    @Override
    public void requestCardRequestToken(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                return api.requestCardToken(route()).getCardRequestToken();
            }
        }, callback);
    }

    @Override
    public void requestLoyaltyClaimToken(BCTokenResultCallback<String> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<String>() {
            @Override
            public String run() throws Exception {
                return api.claimLoyalty(route()).getLoyaltyClaimToken();
            }
        }, callback);
    }

    @Override
    public void requestTutorial(BCTokenResultCallback<BCTutorial> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<BCTutorial>() {
            @Override
            public BCTutorial run() throws Exception {
                // The REST response is mapped to the public tutorial type by a Kotlin mapping
                // function.
                return BCTokenRestMappingKt.toBCTutorial(api.getTutorial(route()));
            }
        }, callback);
    }

    @Override
    public void requestCardMenuItemsForCard(final String cardId, BCTokenResultCallback<BCCardMenu> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<BCCardMenu>() {
            @Override
            public BCCardMenu run() throws Exception {
                // The card menu is mapped the same way, through a Kotlin mapping function.
                return BCTokenRestMappingKt.toBCCardMenu(api.getCardMenu(route(), cardId));
            }
        }, callback);
    }

    @Override
    public void getRetailerDetail(final String cardId, BCTokenResultCallback<BCRetailer> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<BCRetailer>() {
            @Override
            public BCRetailer run() throws Exception {
                return api.getAppSwitchHost(route(), cardId).getRetailer();
            }
        }, callback);
    }

    @Override
    public void postQRCode(String qrcode, BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException {
        // No card number and no service account.
        postQRCode(qrcode, null, null, callback);
    }

    @Override
    public void postQRCode(String qrcode, String cardNumber, BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException {
        // The card number is passed on in the webReferenceId position.
        postQRCode(qrcode, cardNumber, null, callback);
    }

    @Override
    public void postQRCode(String qrcode, String webReferenceId, String serviceAccountId, BCTokenResultCallback<BCTokenQRCodeResponse> callback) throws BCTokenException {
        ensureInitialized();
        // Runs as its own task rather than through inBackground, and does not require an unlocked
        // state.
        new TokenQrCodeTask(this, qrcode, webReferenceId, serviceAccountId, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //endregion

    //region payments

    /**
     * Approves the payment that the websocket announced under this message id, with the tip; type
     * is the barcode the payment was asked for, which the announced request already names.
     */
    @Override
    public void approvePayment(final long messageId, final String type, final int uid, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        // uid is passed on as the tip amount of an approved answer.
        answerPayment(messageId, "approved", uid, callback);
    }

    @Override
    public void cancelPayment(long messageId, String type, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        // A decline always carries a tip of 0.
        answerPayment(messageId, "declined", 0, callback);
    }

    private void answerPayment(final long messageId, final String state, final int tipAmount, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        tokenStore.ensureUnlocked();
        // The challenge stored by the websocket event under this message id. When none is stored,
        // the call fails synchronously and nothing is sent.
        final ChallengeInfo request = tokenStore.takeRequest(messageId);
        if (request == null) {
            throw new BCTokenNotAllowedException("No payment request " + messageId);
        }
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The challenge label identifies the order to the server.
                api.approveOrder(route(), request.getLabel(), tipAmount, state);
                return true;
            }
        }, callback);
    }

    /**
     * Pays the announced order of this amount and currency; the callback gets the payment's
     * reference and security code.
     */
    @Override
    public void approvePayment(final String amount, final String currency, final BCTokenApproveResultCallback callback) throws BCTokenException {
        ensureInitialized();
        tokenStore.ensureUnlocked();
        inBackground(new Work<OrderPayResponse>() {
            @Override
            public OrderPayResponse run() throws Exception {
                // Needs no stored challenge. The amount and currency identify the order, with a
                // tip of 0 and the state "approved".
                return api.payOrder(route(), amount, currency, 0, "approved");
            }
        }, new BCTokenResultCallback<OrderPayResponse>() {
            @Override
            public void onResult(OrderPayResponse result) {
                // Only the reference and the CVV of the response reach the caller.
                callback.onResult(result.getReference(), result.getCvv());
            }

            @Override
            public void onError(BCTokenException error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void approveMerchantTokenRequest(long messageId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        answerMerchantToken(messageId, BCMerchantTokenState.USER_CONFIRMED, callback);
    }

    @Override
    public void cancelMerchantTokenRequest(long messageId, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        answerMerchantToken(messageId, BCMerchantTokenState.USER_DECLINED, callback);
    }

    private void answerMerchantToken(long messageId, final BCMerchantTokenState state, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        tokenStore.ensureUnlocked();
        // A missing stored challenge fails synchronously, the same as for payments.
        final ChallengeInfo request = tokenStore.takeRequest(messageId);
        if (request == null) {
            throw new BCTokenNotAllowedException("No merchant token request " + messageId);
        }
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // Locale.ROOT keeps the lower-casing independent of the device language.
                // USER_CONFIRMED is sent as "user_confirmed".
                api.confirmMerchantToken(route(), request.getLabel(), state.name().toLowerCase(Locale.ROOT));
                return true;
            }
        }, callback);
    }

    @Override
    public void acknowledgeNotification(final long messageId, final BCAcknowledgeType type, BCTokenResultCallback<Boolean> callback) throws BCTokenException {
        ensureInitialized();
        inBackground(new Work<Boolean>() {
            @Override
            public Boolean run() throws Exception {
                // The message id is sent as its decimal string. No unlock is required.
                api.acknowledgeType(route(), String.valueOf(messageId), type);
                return true;
            }
        }, callback);
    }

    //endregion

    //region state and settings

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public BCSdkState getState() {
        // SDK_NEW before initialize, without throwing.
        return initialized ? tokenStore.getSdkState() : BCSdkState.SDK_NEW;
    }

    @Override
    public boolean isEnableExtendedCustomTextProvider() throws BCTokenException {
        ensureInitialized();
        // Recomputed on each call rather than read from the flag stored by getCards.
        return tokenStore.refreshTamperFlag();
    }

    @Override
    public int getNumOfFailedUnlocks() throws BCTokenException {
        ensureInitialized();
        return tokenStore.getCounter();
    }

    @Override
    public int getNumOfMaxUnlockAttempts() {
        return MAX_UNLOCK_ATTEMPTS;
    }

    @Override
    public BCUiSdkConfig getUiSdkConfig() throws BCTokenException {
        ensureInitialized();
        return tokenStore.getUiConfig();
    }

    @Override
    public String getActiveUserId() throws BCTokenException {
        ensureInitialized();
        return tokenStore.getPushToken();
    }

    @Override
    public String getPrivaTraID() throws BCTokenException {
        ensureInitialized();
        return tokenStore.getFingerprintId();
    }

    @Override
    public boolean isShowDefaultCard() throws BCTokenException {
        ensureInitialized();
        return tokenStore.isLockEnabled();
    }

    @Override
    public boolean isShowCardSettings() throws BCTokenException {
        ensureInitialized();
        return tokenStore.isPushEnabled();
    }

    @Override
    public int getPinLength() throws BCTokenException {
        ensureInitialized();
        return tokenStore.getKeyVersion();
    }

    @Override
    public LocaleListCompat setLanguages(List<BCLanguage> languages) {
        // The language and locale list are worked out even before initialize. Only the clients
        // need the SDK to be set up.
        BCLanguage language = BCLanguageKt.getCurrentLanguage(languages);
        if (initialized) {
            api.setLanguage(language);
            webSocketManager.setLanguage(language);
        }
        return BCLanguageKt.getCurrentLocaleList(languages);
    }

    @Override
    public void setResetCallback(BCTokenResetCallback callback) {
        // Null and already registered listeners are ignored. Equality is decided by equals.
        if (callback != null && !resetCallbacks.contains(callback)) {
            resetCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterResetCallback(BCTokenResetCallback callback) {
        // Removing a listener that is not registered does nothing.
        resetCallbacks.remove(callback);
    }

    @Override
    public void setLoyalityCallback(BCTokenLoyalityCallback callback) {
        // Same rule as for reset listeners: no null, no duplicates.
        if (callback != null && !loyaltyCallbacks.contains(callback)) {
            loyaltyCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterLoyaltyCallback(BCTokenLoyalityCallback callback) {
        loyaltyCallbacks.remove(callback);
    }

    @Override
    public void clearLoyaltyNotification() {
        if (initialized) {
            // Does nothing before initialize.
            preferences.clearLoyaltyNotification();
        }
    }

    /**
     * The stored loyalty notification, or null when there is none or it has expired.
     */
    @Override
    public BCLoyaltyNotification getValidatedLoyaltyNotification() {
        if (!initialized) {
            return null;
        }
        // The stored JSON is parsed on each call. A parse error gives null, just as a missing or
        // expired notification does.
        JSONObject stored = preferences.getLoyaltyNotification();
        try {
            BCLoyaltyNotification notification = stored == null ? null : new BCLoyaltyNotification(stored);
            return notification == null || notification.isExpired() ? null : notification;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setPaymentCallback(BCTokenPaymentCallback callback) {
        if (callback != null && !paymentCallbacks.contains(callback)) {
            paymentCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterPaymentCallback(BCTokenPaymentCallback callback) {
        paymentCallbacks.remove(callback);
    }

    //endregion

    //region websocket events, handed on to the payment callbacks on the main thread

    private interface PaymentEvent {
        void deliver(BCTokenPaymentCallback callback);
    }

    private void deliver(final PaymentEvent event) {
        // The listener list is copied when the posted runnable runs, so a listener added after the
        // post but before the run is still called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BCTokenPaymentCallback callback : new ArrayList<>(paymentCallbacks)) {
                    event.deliver(callback);
                }
            }
        });
    }

    @Override
    public void onPaymentDidSucceed(final String cardId, final int amount, final String currency, final String currencySymbol, final String merchant) {
        deliver(new PaymentEvent() {
            @Override
            public void deliver(BCTokenPaymentCallback callback) {
                callback.onPaymentDidSucceed(cardId, amount, currency, currencySymbol, merchant);
            }
        });
    }

    @Override
    public void onPaymentDidFail(final String cardId, final int amount, final String currency, final String currencySymbol, final String merchant) {
        deliver(new PaymentEvent() {
            @Override
            public void deliver(BCTokenPaymentCallback callback) {
                callback.onPaymentDidFail(cardId, amount, currency, currencySymbol, merchant);
            }
        });
    }

    @Override
    public void onReceiveNotification(final String cardId, final long id, final NotificationInfo notificationInfo) {
        // Stored before the listeners hear of it, so a listener can already find it by id.
        tokenStore.putNotification(id, notificationInfo);
        deliver(new PaymentEvent() {
            @Override
            public void deliver(BCTokenPaymentCallback callback) {
                callback.onReceiveNotification(cardId, id, notificationInfo.getTitle(), notificationInfo.getMessage(), notificationInfo.getType());
            }
        });
    }

    @Override
    public void onReceiveLoyaltyNotification() {
        // Loyalty events go to their own listener list and do not pass through deliver.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BCTokenLoyalityCallback callback : new ArrayList<>(loyaltyCallbacks)) {
                    callback.onReceiveLoyaltyNotification();
                }
            }
        });
    }

    @Override
    public void onTokenBurned(final String token, final boolean dueToTermination) {
        deliver(new PaymentEvent() {
            @Override
            public void deliver(BCTokenPaymentCallback callback) {
                callback.onTokenBurned(token, dueToTermination);
            }
        });
    }

    /**
     * The challenge is kept under its message id until the payment is approved or cancelled.
     * Its fields hold the order: code, amount, currency, currency symbol, merchant, whether tips
     * are accepted, and the tip hints.
     */
    @Override
    public void onRequestPaymentConfirmation(final String cardId, final long messageId, final ChallengeInfo challenge, final BCTransactionType transactionType) {
        // Stored so that approvePayment or cancelPayment can find it by message id. Listeners get
        // true as the first flag only when the challenge has a label.
        tokenStore.putRequest(messageId, challenge);
        deliver(new PaymentEvent() {
            @Override
            public void deliver(BCTokenPaymentCallback callback) {
                callback.onRequestPaymentConfirmation(cardId, messageId, challenge.getLabel() != null, challenge.getLevel(),
                        challenge.getHint(), challenge.getDescription(), challenge.getIconUrl(), challenge.isRequired(),
                        challenge.getSteps(), transactionType);
            }
        });
    }

    @Override
    public void onRequestMerchantTokenConfirmation(final String cardId, final long messageId, final String message, final ChallengeInfo challenge) {
        // Stored under its message id for approveMerchantTokenRequest or
        // cancelMerchantTokenRequest.
        tokenStore.putRequest(messageId, challenge);
        deliver(new PaymentEvent() {
            @Override
            public void deliver(BCTokenPaymentCallback callback) {
                callback.onRequestMerchantTokenConfirmation(cardId, messageId, message, challenge.getLevel(),
                        challenge.getHint(), challenge.getDescription(), challenge.getIconUrl());
            }
        });
    }

    @Override
    public void onMerchantTokenUpdate(final BCMerchantTokenMessage message) {
        deliver(new PaymentEvent() {
            @Override
            public void deliver(BCTokenPaymentCallback callback) {
                callback.onMerchantTokenUpdate(message);
            }
        });
    }

    //endregion
}
