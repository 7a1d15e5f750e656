/*
 * Holds the SDK's runtime state in memory and mirrors most of it in TokenSharedPreferencesManager,
 * reading each value from the store on first use and caching it. Values tied to the secret are
 * stored with it and guarded by ensureUnlocked, which throws BCTokenSDKLockedException until
 * unlock or changeSecret installs a secret that the store accepts. Outgoing challenges,
 * notifications and allowed ids live only in memory, and each challenge or notification can be
 * taken once by its id. clearState puts every cache back to its not-loaded marker, while wipe and
 * clearSession also empty the session cache and the store.
 */
package at.privatra.sdk.token;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The sdk state object, containing protected sdk-wide members
 */
class TokenState {

    private BCSdkState sdkState;
    private String sessionToken;
    /**
     * Pending challenges and notifications keyed by id; taking one removes it, and a repeated id
     * overwrites the earlier entry.
     */
    private HashMap<Long, ChallengeInfo> outgoingRequests;
    private HashMap<Long, NotificationInfo> notificationsById;
    private boolean lockEnabled;
    private BCUiSdkConfig uiConfig;
    private BCUnlockType unlockType;

    private boolean tamperFlag;
    private boolean confirmed;
    private boolean pushEnabled;

    private String deviceName;
    private String accountLabel;
    private String pushToken;
    private String deviceId;
    private String fingerprintId;
    private String appId;

    /**
     * Passed to the store on every secret-bound read and write; null means the state is locked.
     */
    private byte[] secret;
    private byte[] randomSeed;
    private CardCache session;
    private BCTokenFingerprintManager fingerprintManager;
    private TokenSharedPreferencesManager store;
    /**
     * counter, lastCounter and keyVersion use -1 to mean not loaded, so a negative value from the
     * store is read again on every call.
     */
    private int counter;
    private long lastCounter;
    private String passcode;
    private int keyVersion;
    private List<String> allowedIds;
    private boolean rotationInProgress;

    /**
     * Builds the session cache and the fingerprint manager on the same store, then resets the
     * cached fields; the store is read only when a getter needs a value.
     */
    protected TokenState(Context ctx, TokenSharedPreferencesManager storage) throws BCTokenFingerprintException {

        store = storage;
        session = new CardCache(store);
        fingerprintManager = new BCTokenFingerprintManager(ctx, store);
        clearState();

    }

    /**
     * Sets each cache to null or -1, empties both maps, drops the allowed ids, and sets
     * lockEnabled and pushEnabled back to true. Because secret becomes null, the state is locked
     * again.
     */
    private void clearState() {

        secret = null;
        sdkState = null;
        sessionToken = null;
        confirmed = false;
        passcode = null;
        randomSeed = null;
        deviceId = null;
        counter = -1;
        lastCounter = -1L;
        keyVersion = -1;
        fingerprintId = null;
        pushToken = null;
        outgoingRequests = new HashMap<>();
        notificationsById = new HashMap<>();
        deviceName = null;
        accountLabel = null;
        appId = null;
        allowedIds = null;
        unlockType = BCUnlockType.BCUnlockTypeUnknown;
        lockEnabled = true;
        pushEnabled = true;
        tamperFlag = false;
        uiConfig = null;

    }

    /**
     * Cached from store.getActiveUserId; a null from the store is read again on the next call.
     */
    protected String getPushToken() {

        if(pushToken == null) pushToken = store.getActiveUserId();

        return pushToken;

    }

    /**
     * Only moves the counter forward: with 7 stored, 9 is saved and 5 is ignored. getLastCounter
     * loads the stored value first, so the comparison never runs against the -1 marker.
     */
    protected void setLastCounter(long counter) throws BCTokenException {

        ensureUnlocked();

        if(counter > getLastCounter()) {

            store.setNotificationId(secret, counter);
            lastCounter = counter;

        }

    }

    protected void setPushToken(String token) {

        store.setActiveUserId(token);
        pushToken = token;

    }

    public CardCache getSession() {

        return session;

    }

    protected String getSessionToken() throws BCTokenException {

        ensureUnlocked();

        // Cached after the first load; setSessionToken updates the store and the cache together.
        if(sessionToken == null) sessionToken = store.getCertUuid(secret);

        return sessionToken;

    }

    protected BCTokenFingerprintManager getFingerprintManager() {

        return fingerprintManager;

    }

    protected String getDeviceId() throws BCTokenException {

        ensureUnlocked();

        if(deviceId == null) deviceId = store.getJwtToken(secret);

        return deviceId;

    }

    /**
     * Values like this one are not tied to the secret, so their getters and setters work while the
     * state is locked.
     */
    protected String getAppId() {

        if(appId == null) appId = store.getNewCardUrl();

        return appId;

    }

    protected long getLastCounter() throws BCTokenException {

        ensureUnlocked();

        if(lastCounter < 0) lastCounter = store.getNotificationId(secret);

        return lastCounter;

    }

    protected void setPasscode(String newPasscode) throws BCTokenException {

        ensureUnlocked();

        store.setSdkHost(secret, newPasscode);
        passcode = newPasscode;

    }

    protected int getKeyVersion() {

        if(keyVersion < 0) keyVersion = store.getPinLength();

        return keyVersion;
    }

    protected String getDeviceName() {

        if(deviceName == null) deviceName = store.getPortalUrl();

        return deviceName;
    }

    protected String getPasscode() throws BCTokenException {

        ensureUnlocked();

        if(passcode == null) passcode = store.getSdkHost(secret);

        return passcode;

    }

    /**
     * SHA-256 over the stored salt followed by the secret, or null if no salt is stored.
     */
    protected byte[] getKeyHash() throws BCTokenException, UnsupportedEncodingException, NoSuchAlgorithmException {

        ensureUnlocked();

        byte[] ret = null;
        byte[] bytes;

        ensureUnlocked();

        // The salt is cached after the first load; rotateSeed and changeSecret replace both the
        // stored and the cached copy.
        if(randomSeed == null) randomSeed = store.getSalt(secret);
        bytes = randomSeed;

        if(bytes != null) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            digest.update(bytes);
            ret = digest.digest(secret);
        }

        return ret;

    }

    protected BCSdkState getSdkState() {

        if(sdkState == null) sdkState = store.getState();

        return sdkState;

    }

    protected BCUiSdkConfig getUiConfig() {

        if(uiConfig == null) uiConfig = store.getUiSdkConfig();

        return uiConfig;

    }

    public BCUnlockType getUnlockType() { return unlockType; }

    /**
     * Always reads the store, unlike the cached getters.
     */
    protected boolean refreshTamperFlag() {

        tamperFlag = store.isExtendedCustomTextProviderEnabled();

        return tamperFlag;

    }

    /**
     * Sticky false: the store is read only while the flag is still true, so once it reports false
     * the value stays false until setPushEnabled or clearState.
     */
    protected boolean isPushEnabled() {

        if(pushEnabled) pushEnabled = store.isShowCardSettings();

        return pushEnabled;

    }

    /**
     * Same sticky rule as isPushEnabled: a stored false is cached, and only setLockEnabled or
     * clearState brings the flag back to true.
     */
    protected boolean isLockEnabled() {

        if(lockEnabled) lockEnabled = store.isShowDefaultCard();

        return lockEnabled;

    }

    protected boolean hasSecret() {

        return secret != null;

    }

    protected boolean isConfirmed() throws BCTokenException {

        ensureUnlocked();

        // Only a false value is read again; once the store reports true, it stays cached.
        if(!confirmed) confirmed = store.useHeaderSignature(secret);

        return confirmed;

    }

    /**
     * Drops the memory state, empties the session cache and the store, and always cancels
     * fingerprint authentication; it always returns true.
     */
    protected boolean wipe() {

        clearState();
        session.clear();
        store.clearStore();

        fingerprintManager.cancelAuthentication();

        return true;

    }

    /**
     * The only lock check: a non-null secret counts as unlocked.
     */
    protected void ensureUnlocked() throws BCTokenException {

        if(secret == null) throw new BCTokenSDKLockedException();

        return;

    }

    protected void setConfirmed(boolean confirmed) throws BCTokenException {

        ensureUnlocked();

        this.confirmed = confirmed;
        store.setUseHeaderSignature(secret, this.confirmed);

    }

    protected void setSessionToken(String sessionToken) throws BCTokenException {

        ensureUnlocked();

        store.setCertUuid(secret, sessionToken);
        this.sessionToken = sessionToken;

    }

    protected String getAccountLabel() {

        if(accountLabel == null) accountLabel = store.getBottomSheetWebViewUrl();

        return accountLabel;

    }

    /**
     * Returns and removes the entry, so each notification can be taken once; an unknown id gives
     * null.
     */
    protected NotificationInfo takeNotification(long lNotificationId) {

        NotificationInfo ret = notificationsById.get(lNotificationId);

        if(ret != null) notificationsById.remove(lNotificationId);

        return ret;

    }

    protected void setAppId(String appId) {

        store.setNewCardUrl(appId);
        this.appId = appId;

    }

    protected int getCounter() {

        if(counter < 0) counter = store.getNumOfFailedUnlocks();

        return counter;

    }

    protected String getFingerprintId() {

        if(fingerprintId == null) fingerprintId = store.getPrivatraId();

        return fingerprintId;

    }

    protected void setLockEnabled(boolean lockEnabled) {

        this.lockEnabled = lockEnabled;
        store.setShowDefaultCard(this.lockEnabled);

    }

    protected void setFingerprintId(String fingerprintId) {

        store.setPrivatraId(fingerprintId);
        this.fingerprintId = fingerprintId;

    }

    protected void setAccountLabel(String accountLabel) {

        store.setBottomSheetWebViewUrl(accountLabel);
        this.accountLabel = accountLabel;

    }

    protected void setDeviceId(String deviceId) throws BCTokenException {

        ensureUnlocked();

        store.setJwtToken(secret, deviceId);
        this.deviceId = deviceId;

    }

    protected void setDeviceName(String deviceName) {

        store.setPortalUrl(deviceName);
        this.deviceName = deviceName;

    }

    protected void setTamperFlag(boolean tamperFlag) {

        store.setExtendedCustomTextProviderEnabled(tamperFlag);
        this.tamperFlag = tamperFlag;

    }

    /**
     * Exact string match. A null list, which is the state after unlock or clearState, means no id
     * is allowed.
     */
    protected boolean containsAllowedId(String allowId) {

        if(allowedIds == null) return false;

        for(String current : allowedIds) if(current.compareTo(allowId) == 0) return true;

        return false;

    }

    protected void setPushEnabled(boolean push) {

        store.setShowCardSettings(push);
        pushEnabled = push;

    }

    /**
     * Removes only the first matching entry; duplicates added by addAllowedId stay in the list.
     */
    protected void removeAllowedId(String allowId) {

        String match = null;

        if(allowedIds == null) return;

        for(String current : allowedIds) {

            if(current.compareTo(allowId) == 0) {

                match = current;
                break;

            }

        }

        if(match != null) allowedIds.remove(match);

    }

    /**
     * Accepts the secret only if the store validates it. It then keys the session cache, passes
     * the secret to fingerprintManager.encrypt when encrypted is true or else resets the
     * fingerprint manager, and clears the allowed ids. A rejected secret leaves the state
     * unchanged.
     */
    protected boolean unlock(byte[] newSecret, boolean encrypted) {

        if(store.validateSecret(newSecret)) {

            secret = newSecret;
            session.setKey(newSecret);
            if(encrypted) { fingerprintManager.encrypt(newSecret); } else { fingerprintManager.reset(); }
            allowedIds = null;
            return true;

        }

        return false;

    }

    /**
     * Works like wipe, except that fingerprint authentication is cancelled only when
     * lockBiometrics is true.
     */
    protected boolean clearSession(boolean lockBiometrics) {

        clearState();
        session.clear();
        store.clearStore();

        if(lockBiometrics) fingerprintManager.cancelAuthentication();

        return true;

    }

    /**
     * Makes a new 16-byte salt, stores it under the secret and returns getKeyHash, which is the
     * SHA-256 over the new salt and the secret.
     */
    protected byte[] rotateSeed(BCRandomMode randomMode) throws BCTokenException, UnsupportedEncodingException, NoSuchAlgorithmException {

        ensureUnlocked();

        BCTokenSecurePRNG.ensureInitialized();
        BCTokenSecurePRNG.LinuxPRNGSecureRandom rnd = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
        byte[] seed = new byte[16];
        rnd.engineNextBytes(seed);

        ensureUnlocked();

        store.setSalt(secret, seed);
        randomSeed = seed;

        return getKeyHash();

    }

    /**
     * The store re-keys from the current secret to newSecret, and only when it reports success are
     * the secret, the session key, the fingerprint manager and the salt switched. The
     * ensureUnlocked call below throws only when newSecret is null.
     */
    protected boolean changeSecret(byte[] newSecret, boolean encrypted, byte[] newSeed) throws BCTokenException {

        if(store.changeSecret(secret, newSecret)) {

            secret = newSecret;
            session.setKey(newSecret);
            if(encrypted) { fingerprintManager.encrypt(newSecret); } else { fingerprintManager.reset(); }

            ensureUnlocked();

            store.setSalt(secret, newSeed);
            randomSeed = newSeed;
            return true;

        }

        return false;

    }

    protected void setSdkState(BCSdkState state) {

        store.setState(state);
        sdkState = state;

    }

    protected void setCounter(int counter) {

        store.setNumOfFailedUnlocks(counter);
        this.counter = counter;

    }

    protected ChallengeInfo takeRequest(long lNotificationId) {

        ChallengeInfo ret = outgoingRequests.get(lNotificationId);

        if(ret != null) outgoingRequests.remove(lNotificationId);

        return ret;

    }

    protected void putRequest(long tokenId, ChallengeInfo requestInfo) {

        outgoingRequests.put(tokenId, requestInfo);

    }

    protected void putNotification(long tokenId, NotificationInfo notificationInfo) {

        notificationsById.put(tokenId, notificationInfo);

    }

    /**
     * Passes the JSON straight to the store; no field in memory changes.
     */
    protected void loadFromJson(JSONObject notifications) {

        store.setLoyaltyNotification(notifications);

    }

    protected void setUiConfig(BCUiSdkConfig uiConfig) {

        store.setUiSdkConfig(uiConfig);
        this.uiConfig = uiConfig;

    }

    /**
     * Creates the list on first use; duplicates are kept.
     */
    protected void addAllowedId(String allowId) {

        if(allowedIds == null) allowedIds = new ArrayList<String>();
        allowedIds.add(allowId);

    }

    public void setUnlockType(BCUnlockType newType){

        unlockType = newType;

    }


    /**
     * The id of the key that signs the requests: the UUID of the client certificate.
     */
    protected String getKeyId() throws BCTokenException {
        return getSessionToken();
    }

    /**
     * Takes the UUID of the certificate of a rotated key.
     */
    protected void setKeyReference(String keyReference) throws BCTokenException {
        setSessionToken(keyReference);
    }

    protected void setRotationInProgress(boolean rotationInProgress) {
        this.rotationInProgress = rotationInProgress;
    }

    /**
     * The reference of the card at the stored card position, or null without cards.
     */
    protected String getCurrentCardReference() {
        try {
            List<BCCard> cards = session.getCards();
            int position = store.getCardPosition();
            // The bounds check covers a negative or stale position: with three cards, positions 0
            // to 2 give a reference and position 3 gives null.
            return position >= 0 && position < cards.size() ? cards.get(position).getReference() : null;
        } catch (BCTokenException e) {
            return null;
        }
    }
}
