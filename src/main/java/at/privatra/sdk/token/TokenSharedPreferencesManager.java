/*
 * Keeps the SDK's persistent settings in an EncryptedPreferences store, held by one shared
 * instance. The constructor picks one of two encryption modes for the same preferences file, and
 * migrateSecurity can later rekey the listed keys from the PKCS1 mode to the OAEP mode. Keys in
 * preferenceKeys are read and written without a secret; the salt, SDK host, notification id, JWT,
 * certificate id, header-signature flag and card lists take the caller's secret on every access.
 * Apart from setPin's unlock token step, setters catch PreferencesException and only log it, so
 * callers never learn that a write failed.
 */
package at.privatra.sdk.token;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class TokenSharedPreferencesManager {

    private static final String TAG = "BCTokenSharedPreferencesManager";

    private static TokenSharedPreferencesManager instance = null;

    private EncryptedPreferences store;
    /**
     * Records which mode the chosen store was opened with; migrateSecurity reads it and switches
     * it after a successful rekey.
     */
    private BCSecurityMode securityMode;

    /**
     * Set only as the constructor's last step, after a store has been chosen; getInstance rebuilds
     * the manager while this is false.
     */
    private boolean initialized = false;

    // device id
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    // sdk state
    private static final String KEY_STATE = "KEY_STATE";

    private static final String KEY_UI_SDK_CONFIG = " KEY_UI_SDK_CONFIG";

    private static final String KEY_HAS_ONBOARDED_CARDS = "KEY_HAS_ONBOARDED_CARDS";

    private static final String ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER = "ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER";

    private static final String KEY_CERT_UUID = "KEY_CERT_UUID";

    private static final String KEY_JWT_TOKEN = "KEY_JWT_TOKEN";

    private static final String KEY_NUM_OF_FAILED_UNLOCKS = "KEY_NUM_OF_FAILED_UNLOCKS";
    private static final String KEY_PRIVATRA_ID = "KEY_PRIVATRA_ID";
    private static final String KEY_ACTIVE_USER_ID = "KEY_ACTIVE_USER_ID";
    private static final String KEY_SALT = "KEY_SALT";
    private static final String KEY_SDK_HOST = "KEY_SDK_HOST";
    private static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";
    private static final String KEY_PIN_LENGTH = "KEY_PIN_LENGTH";
    private static final String KEY_FINGERPRINT = "KEY_FINGERPRINT";
    private static final String KEY_FINGERPRINT_ACTIVE = "KEY_FINGERPRINT_ACTIVE";
    private static final String KEY_FINGERPRINT_IV = "KEY_FINGERPRINT_IV";

    private static final String LOYALTY_NOTIFICATION = "LOYALTY_NOTIFICATION";

    private static final String KEY_USE_HEADER_SIGNATURE = "KEY_USE_HEADER_SIGNATURE";

    private static final String KEY_CARD_POS = " KEY_CARD_POS";

    private static final String KEY_CARDS = "KEY_CARDS";
    private static final String KEY_ACCOUNTS = "KEY_ACCOUNTS";

    private static final String KEY_PORTAL_URL = " KEY_PORTAL_URL";
    private static final String KEY_NEW_CARD_URL = " KEY_NEW_CARD_URL";
    private static final String KEY_BOTTOM_SHEET_WEB_VIEW_URL = " KEY_BOTTOM_SHEET_WEB_VIEW_URL";

    private static final String KEY_SHOW_DEFAULT_CARD = " KEY_SHOW_DEFAULT_CARD";

    private static final String KEY_SHOW_CARD_SETTINGS = " KEY_SHOW_CARD_SETTINGS";

    /**
     * Exactly the keys accessed without a secret; none of the secret-protected keys appear.
     * migrateSecurity and changeSecret hand this list to the store, so a new secret-free key left
     * out of it is not passed to those operations.
     */
    private static final String[] preferenceKeys = {
            KEY_DEVICE_ID,
            KEY_STATE,
            KEY_NUM_OF_FAILED_UNLOCKS,
            KEY_PRIVATRA_ID,
            KEY_ACTIVE_USER_ID,
            KEY_PIN_LENGTH,
            KEY_FINGERPRINT,
            KEY_FINGERPRINT_ACTIVE,
            KEY_FINGERPRINT_IV,
            LOYALTY_NOTIFICATION,
            KEY_CARD_POS,
            KEY_PORTAL_URL,
            KEY_NEW_CARD_URL,
            KEY_BOTTOM_SHEET_WEB_VIEW_URL,
            KEY_SHOW_DEFAULT_CARD,
            KEY_SHOW_CARD_SETTINGS,
            KEY_UI_SDK_CONFIG,
            KEY_HAS_ONBOARDED_CARDS,
            ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER
    };

    /**
     * Both stores open the same preferences file and differ only in security mode. The PKCS1 store
     * is probed for the device id: any value other than the sentinel default_value selects the
     * PKCS1 store and mode. Otherwise, as when no device id has been stored yet, the OAEP store is
     * chosen.
     */
    private TokenSharedPreferencesManager(Context context, BCTokenSecureKeyStore keyStore, BCRandomMode random) throws PreferencesException {
        BCSecurityMode defaultSecurityMode= BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING;
        EncryptedPreferences oaepStore = new EncryptedPreferences(context, "at.privatra.sdk.token.BCTokenSharedPreferences", keyStore, defaultSecurityMode, random);
        BCSecurityMode defaultSecurityMode2 = BCSecurityMode.RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING;
        EncryptedPreferences pkcs1Store = new EncryptedPreferences(context, "at.privatra.sdk.token.BCTokenSharedPreferences", keyStore, defaultSecurityMode2, random);
        if(!pkcs1Store.getString(KEY_DEVICE_ID, "default_value").equals("default_value")) {
            this.securityMode = BCSecurityMode.RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING;
            this.store = pkcs1Store;
        } else {
            this.securityMode=defaultSecurityMode;
            this.store = oaepStore;
        }
        initialized = true;
    }

    /**
     * Once an instance exists, later calls return it and ignore their context, keyStore and alg
     * arguments. A constructor failure propagates as PreferencesException and leaves the held
     * instance unchanged.
     */
    protected static TokenSharedPreferencesManager getInstance(Context context, BCTokenSecureKeyStore keyStore, BCRandomMode alg) throws PreferencesException {
        if (instance == null || !instance.initialized) {
            instance = new TokenSharedPreferencesManager(context, keyStore, alg);
        }
        return instance;
    }

    protected String getPrivatraId() {
        return store.getString(KEY_PRIVATRA_ID, null);
    }

    protected void setPrivatraId(String privatraId) {
        try {
            // The id is written without a secret; a failed write is only logged, so a later
            // getPrivatraId may still return the previous value or null.
            store.putString(KEY_PRIVATRA_ID, privatraId);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put PRIVATRA ID to shared preferences!");
        }
    }

    protected String getActiveUserId() {
        return store.getString(KEY_ACTIVE_USER_ID, null);
    }

    protected void setActiveUserId(String activeUserId) {
        try {
            store.putString(KEY_ACTIVE_USER_ID, activeUserId);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put ACITVE USER ID to shared preferences!");
        }
    }

    /**
     * The salt goes through the secret-taking byte overloads, with null passed as the default.
     */
    protected byte[] getSalt(byte[] secret) {
        return store.getBytes(secret, KEY_SALT, null);
    }

    protected void setSalt(byte[] secret, byte[] salt) {
        try {
            store.putBytes(secret,KEY_SALT, salt);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put SALT to shared preferences!");
        }
    }

    protected String getSdkHost(byte[] secret) {
        return store.getString(secret, KEY_SDK_HOST, null);
    }

    protected void setSdkHost(byte[] secret, String url) {
        try {
            store.putString(secret, KEY_SDK_HOST, url);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put SDK HOST to shared preferences!");
        }
    }

    /**
     * Defaults to 0 when no notification id has been stored.
     */
    protected long getNotificationId(byte[] secret) {
        return store.getLong(secret, KEY_NOTIFICATION_ID, 0L);
    }

    protected void setNotificationId(byte[] secret, long id) {
        try {
            store.putLong(secret, KEY_NOTIFICATION_ID, id);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put NOTIFICATION ID to shared preferences!");
        }
    }

    /**
     * The failed-unlock counter is kept without a secret and defaults to 0.
     */
    protected int getNumOfFailedUnlocks() {
        return store.getInt(KEY_NUM_OF_FAILED_UNLOCKS, 0);
    }

    protected void setNumOfFailedUnlocks(int num) {
        try {
            store.putInt(KEY_NUM_OF_FAILED_UNLOCKS, num);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put NUM OF FAILED UNLOCKS to shared preferences!");
        }
    }

    /**
     * -1 means no PIN length has been recorded. setPin and changeSecret store the length in bytes,
     * so a PIN given as 6 bytes reads back as 6.
     */
    protected int getPinLength() {
        return store.getInt(KEY_PIN_LENGTH, -1);
    }

    /**
     * setUnlockToken runs first and its exceptions propagate, so a rejected PIN leaves the old
     * length in place; only the later length write is caught and logged.
     */
    protected void setPin(byte[] pin) throws BCTokenException, PreferencesException {
        store.setUnlockToken(pin);
        try {
            store.putInt(KEY_PIN_LENGTH, pin.length);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put PIN LENGTH to shared preferences!");
        }
    }

    protected byte[] getFingerprint() {
        return store.getBytes(KEY_FINGERPRINT, null);
    }

    /**
     * Acts only while the PKCS1 mode is active: the listed keys are rekeyed with the PIN and the
     * mode switches to OAEP, so a second call does nothing. Any exception is logged and keeps the
     * PKCS1 mode, so the next call tries again.
     */
    protected void migrateSecurity(byte[] pin) {
        if(securityMode==BCSecurityMode.RSA_ECB_PKCS1PADDING_AND_AES_EBC_PKCS7PADDING) {
            try {
                store.rekeyPreferences(pin, Arrays.asList(preferenceKeys));
                securityMode = BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING;
            } catch (Exception e) {
                BCLog.e(TAG, "migrating security failed", e);
            }
        }
    }

    protected void setFingerprint(byte[] fingerprint) {
        try {
            store.putBytes(KEY_FINGERPRINT, fingerprint);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put FINGERPRINT to shared preferences!");
        }
    }

    protected byte[] getFingerprintIv() {
        return store.getBytes(KEY_FINGERPRINT_IV, null);
    }

    protected void setFingerprintIv(byte[] fingerprintIv) {
        try {
            store.putBytes(KEY_FINGERPRINT_IV, fingerprintIv);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put FINGERPRINT IV to shared preferences!");
        }
    }

    /**
     * Removes the fingerprint and its active flag but leaves the stored IV.
     */
    protected void clearFingerprint() {
        store.removePreference(KEY_FINGERPRINT);
        store.removePreference(KEY_FINGERPRINT_ACTIVE);
    }

    /**
     * Reads as inactive until setFingerprintActive(true) has been stored.
     */
    protected boolean isFingerprintActive() {
        return store.getBoolean(KEY_FINGERPRINT_ACTIVE, false);
    }

    protected void setFingerprintActive(boolean active) {
        try {
            store.putBoolean(KEY_FINGERPRINT_ACTIVE, active);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put FINGERPRINT ACTIVE to shared preferences!");
        }
    }

    protected void setJwtToken(byte[] secret, String jwtToken) {
        try {
            store.putString(secret,KEY_JWT_TOKEN, jwtToken);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put JWT TOKEN to shared preferences!");
        }
    }

    protected String getJwtToken(byte[] secret) {
        return store.getString(secret, KEY_JWT_TOKEN, null);
    }

    protected String getCertUuid(byte[] secret) {
        return store.getString(secret, KEY_CERT_UUID, null);
    }

    /**
     * Cert UUID, JWT and header-signature flag all use the secret-taking overloads and sit outside
     * preferenceKeys, so neither migrateSecurity nor changeSecret passes them in the key list.
     */
    protected void setCertUuid(byte[] secret, String certUuid) {
        try {
            store.putString(secret,KEY_CERT_UUID, certUuid);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put CERT UUID to shared preferences!");
        }
    }

    /**
     * Header signing reads as off when the flag was never written.
     */
    protected boolean useHeaderSignature(byte[] secret) {
        return store.getBoolean(secret, KEY_USE_HEADER_SIGNATURE, false);
    }

    protected void setUseHeaderSignature(byte[] secret, boolean useHeaderSignature) {
        try {
            store.putBoolean(secret,KEY_USE_HEADER_SIGNATURE, useHeaderSignature);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put USE HEADER SIGNATURE to shared preferences!");
        }
    }

    /**
     * A never-written state reads as SDK_NEW. A stored string that is not an exact constant name
     * makes valueOf throw IllegalArgumentException, which is not caught here.
     */
    protected BCSdkState getState() {
        String state = store.getString(KEY_STATE, BCSdkState.SDK_NEW.name());
        return (state != null) ? BCSdkState.valueOf(state) : null;
    }

    protected void setState(BCSdkState state) {
        try {
            store.putString(KEY_STATE, state.name());
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put STATE to shared preferences!");
        }
    }

    /**
     * Any failure while reading or parsing the config, including a stored value that fromJson
     * rejects, is logged and yields null.
     */
    protected BCUiSdkConfig getUiSdkConfig() {
        String config = store.getString(KEY_UI_SDK_CONFIG, null);
        try {
            return BCUiSdkConfig.Companion.fromJson(config);
        } catch (Exception exception) {
            BCLog.e(TAG, "Failed to get UI SDK CONFIG from shared preferences!");
        }

        return null;
    }

    protected void setUiSdkConfig(BCUiSdkConfig uiSdkConfig) {
        try {
            store.putString(KEY_UI_SDK_CONFIG, uiSdkConfig.toJson());
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put UI SDK CONFIG to shared preferences!");
        }
    }

    /**
     * Defaults to 0 when no position has been saved.
     */
    public int getCardPosition() {
        return store.getInt(KEY_CARD_POS, 0);
    }

    public void setCardPosition(int cardPosition) {
        try {
            store.putInt(KEY_CARD_POS, cardPosition);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put CARD POSITION to shared preferences!");
        }
    }

    protected String getPortalUrl() {
        return store.getString(KEY_PORTAL_URL, null);
    }

    protected void setPortalUrl(String portalUrl) {
        try {
            store.putString(KEY_PORTAL_URL, portalUrl);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put PORTAL URL to shared preferences!");
        }
    }

    protected String getNewCardUrl() {
        return store.getString(KEY_NEW_CARD_URL, null);
    }

    protected void setNewCardUrl(String newCardUrl) {
        try {
            store.putString(KEY_NEW_CARD_URL, newCardUrl);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put NEW CARD URL to shared preferences!");
        }
    }

    protected String getBottomSheetWebViewUrl() {
        return store.getString(KEY_BOTTOM_SHEET_WEB_VIEW_URL, null);
    }

    protected void setBottomSheetWebViewUrl(String bottomSheetWebViewUrl) {
        try {
            store.putString(KEY_BOTTOM_SHEET_WEB_VIEW_URL, bottomSheetWebViewUrl);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put BOTTOM SHEET WEB VIEW URL to shared preferences!");
        }
    }

    /**
     * Both display flags read as true until false has been stored.
     */
    protected boolean isShowDefaultCard() {
        return store.getBoolean(KEY_SHOW_DEFAULT_CARD, true);
    }

    protected void setShowDefaultCard(boolean showDefaultCard) {
        try {
            store.putBoolean(KEY_SHOW_DEFAULT_CARD, showDefaultCard);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put SHOW DEFAULT CARD to shared preferences!");
        }
    }

    protected boolean isShowCardSettings() {
        return store.getBoolean(KEY_SHOW_CARD_SETTINGS, true);
    }

    protected void setShowCardSettings(boolean showCardSettings) {
        try {
            store.putBoolean(KEY_SHOW_CARD_SETTINGS, showCardSettings);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put SHOW CARD SETTINGS to shared preferences!");
        }
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not a JSON object; the
     * parse error is only logged.
     */
    protected JSONObject getLoyaltyNotification() {
        String data = store.getString(LOYALTY_NOTIFICATION, null);
        if (data != null) {
            try {
                return new JSONObject(data);
            } catch (JSONException e) {
                BCLog.e(TAG, "Failed to get loyalty notification from shared preferences!");
            }
        }
        return null;
    }

    protected void setLoyaltyNotification(JSONObject loyaltyNotification) {
        try {
            store.putString(LOYALTY_NOTIFICATION, loyaltyNotification.toString());
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put loyalty notification to shared preferences!");
        }
    }

    /**
     * Removes only the loyalty notification, after which getLoyaltyNotification returns null.
     */
    protected void clearLoyaltyNotification() {
        store.removePreference(LOYALTY_NOTIFICATION);
    }

    /**
     * Creates the device id lazily as a random UUID and persists it. If the write fails, the new
     * id is still returned but nothing is stored, so the next call generates a different one. The
     * constructor's encryption-mode probe reads this same key.
     */
    protected String getDeviceId() {
        String deviceId= store.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            try {
                store.putString(KEY_DEVICE_ID, deviceId);
            } catch (PreferencesException exception) {
                BCLog.e(TAG, "Failed to put DEVICE ID to shared preferences!");
            }
        }
        return deviceId;
    }

    /**
     * Tries KEY_CARDS first and falls back to KEY_ACCOUNTS only when parsing the cards throws
     * TokenSdkException; if both throw, an empty list is returned. setCards writes KEY_CARDS only,
     * so this class reads the accounts key but never writes it.
     */
    protected LinkedList<BCTokenDto> getCards(byte[] secret) {
        final String cardsJsonString = store.getString(secret, KEY_CARDS, null);

        try {
            return BCTokenJsonUtil.parseJsonArray(BCTokenDto.class, cardsJsonString);
        } catch (TokenSdkException exception) {
            BCLog.e(TAG, "Failed to get CARDS from shared preferences!");
        }

        final String accountsJsonString = store.getString(secret, KEY_ACCOUNTS, null);

        try {
            return BCTokenJsonUtil.parseJsonArray(BCTokenDto.class, accountsJsonString);
        } catch (TokenSdkException exception) {
            BCLog.e(TAG, "Failed to get ACCOUNTS from shared preferences!");
        }

        return new LinkedList<>();
    }

    protected void setCards(byte[] secret, final LinkedList<BCTokenDto> cards) {
        try {
            store.putString(secret, KEY_CARDS, BCTokenJsonUtil.toJsonArray(cards));
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put CARDS to shared preferences!");
        }
    }

    /**
     * Returns false only when the store's changeSecret throws. A failed PIN length update after a
     * successful change is logged and still returns true. The new length is newSecret.length, for
     * example 4 for a four-byte secret.
     */
    protected boolean changeSecret(byte[] oldSecret, byte[] newSecret) {
        try {
            store.changeSecret(oldSecret, newSecret, preferenceKeys);
            try {
                store.putInt(KEY_PIN_LENGTH, newSecret.length);
            } catch (PreferencesException exception) {
                BCLog.e(TAG, "Failed to put PIN LENGTH to shared preferences!");
            }
            return true;
        } catch (PreferencesException e) {
            BCLog.e(TAG, "Change secret failed.");
            return false;
        }
    }

    /**
     * Reports the outcome of verifyUnlockToken as a boolean: true when it returns normally, false
     * when it throws PreferencesException.
     */
    protected boolean validateSecret(byte [] secret) {
        try {
            store.verifyUnlockToken(secret);
            return true;
        } catch (PreferencesException e) {
            BCLog.e(TAG, "Secret validation failed.");
            return false;
        }
    }

    protected void clearStore() {
        store.resetKeys();
    }

    /**
     * Unlike clearStore, any PreferencesException from clearAll propagates to the caller.
     */
    protected void deleteSecrets() throws PreferencesException {
        store.clearAll();
    }

    /**
     * Defaults to false when never set.
     */
    protected boolean isExtendedCustomTextProviderEnabled() {
        return store.getBoolean(ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER, false);
    }

    protected void setExtendedCustomTextProviderEnabled(boolean enabled) {
        try {
            store.putBoolean(ENABLE_EXTENDED_CUSTOM_TEXT_PROVIDER, enabled);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put ENABLE EXTENDED CUSTOM TEXT PROVIDER to shared preferences!");
        }
    }

    /**
     * Onboarding reads as not done until true has been stored.
     */
    protected boolean hasOnboardedCards() {
        return store.getBoolean(KEY_HAS_ONBOARDED_CARDS, false);
    }

    protected void setHasOnboardedCards(boolean hasOnboardedCards) {
        try {
            store.putBoolean(KEY_HAS_ONBOARDED_CARDS, hasOnboardedCards);
        } catch (PreferencesException exception) {
            BCLog.e(TAG, "Failed to put HAS_ONBOARDED_CARDS to shared preferences!");
        }
    }

}
