/*
 * Stores values in an Android SharedPreferences file, each one AES-encrypted under keys that
 * BCTokenJsonUtil.deriveAesKey makes from one random 16-byte key, which is kept only in encrypted
 * form under the key store's public key. There are two key tiers. The master key, derived with a
 * null digest, serves the plain put/get methods. The value key, derived from a caller's digest,
 * serves the digest overloads, and those check the unlock token first. The constructor creates the
 * wrapped key and the IV on first use. Keys are unwrapped lazily and cached in fields until
 * resetKeys, and changeSecret and rekeyPreferences re-encrypt stored entries under new keys.
 */
package at.privatra.sdk.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Used to encrypt and decrypt the content stored in shared preferences
 */
class EncryptedPreferences {

    /**
     * IV used by every encrypt and decrypt call; loaded lazily from CRYPTO_KEY by getIvBytes and
     * replaced by storeNewIv.
     */
    private byte[] ivBytes = null;

    private BCSecurityMode securityMode;
    private BCRandomMode randomMode;
    private SharedPreferences sharedPreferences;
    private BCTokenSecureKeyStore rsaKeyProvider;

    /**
     * Key for entries written without a digest, obtained with a null digest and cached until
     * resetKeys or rekeyPreferences.
     */
    private SecretKeySpec masterKey;
    /**
     * valueKey serves entries under the current digest; pendingValueKey is the key for the new
     * digest while changeSecret re-encrypts, and it becomes valueKey only when that succeeds.
     */
    private SecretKeySpec valueKey, pendingValueKey;
    /**
     * Once true, verifyUnlockToken returns at once without decrypting anything, until resetKeys
     * clears it.
     */
    private boolean unlocked;


    /**
     * Known plaintext kept under DIGEST_KEY: if decrypting that entry with a digest's key gives
     * back this exact string, the digest is accepted.
     */
    private final static String SHARED_PREFERENCES_DIGEST = "PRIVATRA_SDK_SHARED_PREFERENCES";
    /**
     * Preference names for the unlock token, the Base64 IV and the Base64 wrapped key; the last
     * two are stored as they are and never re-encrypted as values.
     */
    private final static String DIGEST_KEY = "KEY_UNLOCK_TOKEN";
    private final static String CRYPTO_KEY = "KEY_CRYPTO_IV";
    private final static String RSA_KEY = "KEY_ENCRYPTED_KEY";


    /**
     * Opens the named private preferences file and makes sure a wrapped key and an IV exist; any
     * setup failure comes out as PreferencesException with its cause attached.
     */
    protected EncryptedPreferences(Context context, String name, BCTokenSecureKeyStore rsaKeyProvider, BCSecurityMode securityMode, BCRandomMode randomMode) throws PreferencesException {

        this.rsaKeyProvider = rsaKeyProvider;
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.securityMode = securityMode;
        this.randomMode = randomMode;
        try {
            ensureKeyInitialized();
        } catch (Exception e) {
            throw new PreferencesException("Failed to initialize Crypto.", e);
        }
    }

    /**
     * Draws 16 random bytes from the SDK PRNG, encrypts them with the key store's public key using
     * the given mode's RSA transformation and returns the result as Base64. The mode is a
     * parameter so that rekeyPreferences can wrap a key for the new mode before it changes the
     * field.
     */
    private String wrapRandomKey(BCSecurityMode securityMode) throws NoSuchPaddingException, NoSuchAlgorithmException, BCTokenSdkException, InvalidKeyException, IOException {
        BCTokenSecurePRNG.ensureInitialized();
        BCTokenSecurePRNG.LinuxPRNGSecureRandom rnd = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
        byte[] bytes = new byte[16];
        rnd.engineNextBytes(bytes);

        BCTokenSecureKeyStore bcRsaKeyProvider = rsaKeyProvider;
        String wrappedKey;

        Cipher cipher;
        cipher = Cipher.getInstance(securityMode.getRSATransformation());
        cipher.init(Cipher.ENCRYPT_MODE, bcRsaKeyProvider.getPublicKey2());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Closing the CipherOutputStream runs the cipher's final step; without close the output
        // buffer would hold no ciphertext.
        CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
        cipherOutputStream.write(bytes);
        cipherOutputStream.close();
        wrappedKey = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

        return wrappedKey;
    }

    /**
     * Returns the cached IV, or else decodes it from CRYPTO_KEY; when nothing is stored it returns
     * null without caching, so the next call reads the preference again.
     */
    private byte[] getIvBytes() {
        if (ivBytes == null) {
            String ivBytesString = sharedPreferences.getString(CRYPTO_KEY, null);
            if(ivBytesString == null) {
                return null;
            }
            else {
                ivBytes = Base64.decode(ivBytesString, Base64.DEFAULT);
            }
        }
        return ivBytes;
    }

    /**
     * Acts only when no wrapped key is stored: it then creates the key and a fresh IV. An existing
     * key is left alone, so reopening the store keeps old values readable. It runs from the
     * constructor and after clearAll.
     */
    private void ensureKeyInitialized() throws BCTokenSdkException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, PreferencesException {

        if(sharedPreferences.getString(RSA_KEY, null) == null) {
            String bytes = wrapRandomKey(securityMode);
            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString(RSA_KEY, bytes);
            prefsEditor.apply();
            storeNewIv();
        }

    }

    /**
     * Generates a 16-byte IV, caches it in ivBytes and saves it as Base64; any failure becomes a
     * PreferencesException that carries no cause.
     */
    private void storeNewIv() throws PreferencesException {
        try {
            BCTokenSecurePRNG.ensureInitialized();
            BCTokenSecurePRNG.LinuxPRNGSecureRandom rnd = new BCTokenSecurePRNG.LinuxPRNGSecureRandom(randomMode);
            byte[] bytes = new byte[16];
            rnd.engineNextBytes(bytes);
            ivBytes = bytes;

            SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
            prefsEditor.putString(CRYPTO_KEY, Base64.encodeToString(bytes, Base64.DEFAULT));
            prefsEditor.apply();
        } catch (Exception e) {
            throw new PreferencesException("Crypto not initialized!");
        }
    }

    /**
     * After this, the next read or write unwraps keys again, and the next digest call must pass
     * verifyUnlockToken again.
     */
    protected void resetKeys() {

        unlocked = false;
        valueKey = pendingValueKey = masterKey = null;

    }

    /**
     * Master-key write: no digest and no unlock check are involved.
     */
    protected void putBytes(String key, byte[] value) throws PreferencesException {

        try {
            putEncryptedBytes(key, value);
        } catch (Exception e) {
            throw new PreferencesException("Failed to putBytes " + key +" to shared preferences!", e);
        }

    }

    /**
     * Decrypts DIGEST_KEY with the value key and compares it with the known plaintext. On a
     * mismatch it clears valueKey, so a key from a wrong digest is not reused, and then it throws.
     */
    protected boolean verifyUnlockToken(byte[] digest) throws PreferencesException {

        if(unlocked) return true;

        String testString = getString(digest, DIGEST_KEY, null);

        // A null here covers a missing token and any failure to decrypt it, because getString
        // returns null on errors.
        if(testString == null || testString.compareTo(SHARED_PREFERENCES_DIGEST) != 0) {

            unlocked = false;
            valueKey = null;
            throw new PreferencesException("Shared preferences are locked - wrong secret!");

        }

        unlocked = true;

        return true;
    }

    protected void putInt(String key, int value) throws PreferencesException {

        try {
            byte[] bytes = new byte[4];
            // Big-endian order, which matches ByteBuffer.getInt in getInt: for example, 258
            // becomes 00 00 01 02.
            bytes[0] = (byte) (value >>> 24);
            bytes[1] = (byte) (value >>> 16);
            bytes[2] = (byte) (value >>> 8);
            bytes[3] = (byte) value;
            putEncryptedBytes(key, bytes);
        } catch (Exception e) {
            throw new PreferencesException("Failed to putInt " + key +" to shared preferences!", e);
        }

    }

    /**
     * Decodes the stored wrapped key and passes it, together with the digest and the current
     * security mode, to deriveAesKey; a null digest gives the master key. It throws if no wrapped
     * key is stored.
     */
    private SecretKeySpec unwrapKey(byte[] digest) throws BCTokenSdkException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException, PreferencesException {
        String encryptedAesKey = sharedPreferences.getString(RSA_KEY, null);
        byte[] bytes;
        if (encryptedAesKey != null) {
            bytes = Base64.decode(encryptedAesKey, Base64.DEFAULT);
        } else {
            throw new PreferencesException("Crypto not initialized!");
        }


        return BCTokenJsonUtil.deriveAesKey(rsaKeyProvider, bytes, digest, securityMode);



    }

    /**
     * Stores 8 big-endian bytes under the value key, readable by getLong; for example, 1 becomes
     * seven zero bytes followed by 01. The unlock token is checked first.
     */
    protected void putLong(byte[] digest, String key, long value) throws PreferencesException {

        try {

            byte[] bytes = new byte[8];
            bytes[0] = (byte) (value >>> 56);
            bytes[1] = (byte) (value >>> 48);
            bytes[2] = (byte) (value >>> 40);
            bytes[3] = (byte) (value >>> 32);
            bytes[4] = (byte) (value >>> 24);
            bytes[5] = (byte) (value >>> 16);
            bytes[6] = (byte) (value >>> 8);
            bytes[7] = (byte) value;
            putEncryptedValue(digest, key, bytes, false);

        } catch (Exception e) {
            throw new PreferencesException("Failed to putLong " + key +" to shared preferences!", e);
        }

    }

    private void putEncryptedBytes(String key, byte[] value) throws NoSuchPaddingException, PreferencesException, NoSuchAlgorithmException, BCTokenSdkException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        String encryptedString;

        // The master key is unwrapped on the first master-key write or read and then reused.
        if(masterKey == null) masterKey = unwrapKey((byte[]) null);

        encryptedString = BCTokenJsonUtil.encryptAes(masterKey, value, securityMode, getIvBytes());

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(key, encryptedString);
        // apply writes to disk asynchronously, but the in-memory preferences are updated at once,
        // so a read right after this sees the new value.
        prefsEditor.apply();


    }

    /**
     * Moves the store to RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING. It makes a new IV and a new
     * wrapped key, then decrypts and re-encrypts every entry except the wrapped key and the IV.
     * Names listed in zeroKey go under the new master key; all other entries, the unlock token
     * among them, go under the new digest key.
     */
    protected void rekeyPreferences(byte[] digest, List<String> zeroKey) throws IOException, NoSuchAlgorithmException, BCTokenSdkException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, NoSuchProviderException, PreferencesException {
        storeNewIv();
        BCSecurityMode newMode = BCSecurityMode.RSA_ECB_OAEPPADDING_AND_AES_CBC_PKCS7PADDING;

        String wrappedKey = wrapRandomKey(newMode);
        byte[] wrappedBytes = Base64.decode(wrappedKey, Base64.DEFAULT);

        // The same wrapped bytes give both keys: a null digest gives the master tier and the
        // caller's digest gives the value tier.
        SecretKeySpec newMasterKey = BCTokenJsonUtil.deriveAesKey(rsaKeyProvider, wrappedBytes, null, newMode);
        SecretKeySpec newValueKey = BCTokenJsonUtil.deriveAesKey(rsaKeyProvider, wrappedBytes, digest, newMode);
        SecretKeySpec encryptionKey;

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        Map<String, ?> allEntries = sharedPreferences.getAll();

        for (String key : allEntries.keySet()) {

            if(key.compareTo(RSA_KEY) != 0 && key.compareTo(CRYPTO_KEY) != 0) {
                encryptionKey = zeroKey.contains(key) ? newMasterKey : newValueKey;

                // zeroKey entries are read with the current master key; the others go through
                // readDecrypted, which checks the unlock token except for DIGEST_KEY.
                byte[] value = (zeroKey.contains(key)) ? getDecryptedBytes(key) : readDecrypted(digest, key);

                String encrypted = BCTokenJsonUtil.encryptAes(encryptionKey, value, newMode, getIvBytes());

                prefsEditor.putString(key, encrypted);
            }
        }

        // The new wrapped key goes into the same editor as the re-encrypted entries, so a single
        // apply commits them together.
        prefsEditor.putString(RSA_KEY, wrappedKey);
        prefsEditor.apply();

        // The mode and keys in memory switch only after the loop; an exception before this point
        // leaves them at their old values.
        securityMode = newMode;
        masterKey = newMasterKey;
        valueKey = newValueKey;
        pendingValueKey = null;

    }

    /**
     * A null value throws inside the try block and is reported as PreferencesException.
     */
    protected void putString(String key, String value) throws PreferencesException {

        try {
            putEncryptedBytes(key, value.getBytes(StandardCharsets.UTF_8)) ;
        } catch (Exception e) {
            throw new PreferencesException("Failed to putString " + key +" to shared preferences!", e);
        }

    }

    protected void putBoolean(String key, boolean value) throws PreferencesException {

        try {
            // One byte, 1 for true and 0 for false; getBoolean treats any non-zero first byte as
            // true.
            putEncryptedBytes(key, new byte[]{(byte) (value ? 1 : 0)});
        } catch (Exception e) {
            throw new PreferencesException("Failed to putBoolean " + key +" to shared preferences!", e);
        }

    }

    /**
     * The digest overloads pass zeroKey=false, so each runs verifyUnlockToken before it writes
     * under the value key.
     */
    protected void putBytes(byte[] digest, String key, byte[] value) throws PreferencesException {

        try {

            putEncryptedValue(digest, key, value, false);

        } catch (Exception e) {
            throw new PreferencesException("Failed to putBytes " + key +" to shared preferences!", e);
        }

    }

    protected void putString(byte[] digest, String key, String value) throws PreferencesException {

        try {

            putEncryptedValue(digest, key, value.getBytes(StandardCharsets.UTF_8), false);

        } catch (Exception e) {
            throw new PreferencesException("Failed to putString " + key +" to shared preferences!", e);
        }

    }

    protected void putBoolean(byte[] digest, String key, boolean value) throws PreferencesException {

        try {

            byte[] bytes = new byte[]{(byte) (value ? 1 : 0)};
            putEncryptedValue(digest, key, bytes, false);

        } catch (Exception e) {
            throw new PreferencesException("Failed to putBoolean " + key +" to shared preferences!", e);
        }

    }

    /**
     * Reads and decrypts an entry with the master key; a missing entry passes null to decryptAes,
     * and callers turn any resulting exception into their fallback.
     */
    private byte[] getDecryptedBytes(String key) throws PreferencesException, BCTokenSdkException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException {

        String encryptedString = sharedPreferences.getString(key, null);
        byte[] decryptedBytes;

        if(masterKey == null) masterKey = unwrapKey((byte[]) null);

        decryptedBytes = BCTokenJsonUtil.decryptAes(masterKey, encryptedString, securityMode, getIvBytes());


        return decryptedBytes;

    }

    /**
     * Writes the known plaintext under the first digest's value key. It throws
     * BCTokenSDKLockedException if a token is already stored, so an existing token is never
     * overwritten here.
     */
    protected void setUnlockToken(byte[] digest) throws BCTokenException, PreferencesException {
        if(sharedPreferences.contains(DIGEST_KEY)) throw new BCTokenSDKLockedException();

        // DIGEST_KEY skips the unlock check in putEncryptedValue, and that is what lets this first
        // write succeed.
        putString(digest, DIGEST_KEY, SHARED_PREFERENCES_DIGEST);
    }

    /**
     * Encrypts an entry for the digest tier. With zeroKey false it checks the unlock token, except
     * for DIGEST_KEY itself, and uses valueKey. With zeroKey true it skips the check and uses
     * pendingValueKey, the key for the new digest during changeSecret.
     */
    private void putEncryptedValue(byte[] digest, String key, byte[] value, boolean zeroKey) throws NoSuchPaddingException, PreferencesException, NoSuchAlgorithmException, BCTokenSdkException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
        String encryptedString;
        SecretKeySpec encryptionKey;

        if(!zeroKey && key.compareTo(DIGEST_KEY) != 0) verifyUnlockToken(digest);

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        if(zeroKey) {

            // pendingValueKey is unwrapped from the new digest on the first entry and reused for
            // the rest.
            if(pendingValueKey == null) pendingValueKey = unwrapKey(digest);

            encryptionKey = pendingValueKey;
            encryptedString = BCTokenJsonUtil.encryptAes(encryptionKey, value, securityMode, getIvBytes());

        } else {

            // A cached valueKey is used as it is; the digest matters only when the key has to be
            // unwrapped.
            if(valueKey == null) valueKey = unwrapKey(digest);

            encryptionKey = valueKey;
            encryptedString = BCTokenJsonUtil.encryptAes(encryptionKey, value, securityMode, getIvBytes());

        }

        prefsEditor.putString(key, encryptedString);
        prefsEditor.apply();

    }

    /**
     * Any failure, such as a missing entry, no wrapped key or bad ciphertext, is logged and gives
     * null.
     */
    protected byte[] getBytes(String key, byte[] defVal) {

        byte[] decryptedBytes;

        try {

            decryptedBytes = getDecryptedBytes(key);

        } catch (Exception e) {
            decryptedBytes = null;
            BCLog.e("BCTokenSharedPreferences", "Failed to getString " + key +" from shared preferences!");
        }


        return decryptedBytes;

    }

    /**
     * The plaintext is decoded as UTF-8; a missing or undecryptable entry gives defVal, and the
     * error is only logged.
     */
    protected String getString(String key, String defVal) {

        byte[] decryptedBytes;
        String decryptedString;

        try {

            decryptedBytes = getDecryptedBytes(key);
            decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            decryptedString = defVal;
            BCLog.e("BCTokenSharedPreferences", "Failed to getString " + key +" from shared preferences!");
        }


        return decryptedString;

    }

    /**
     * Reads the first four plaintext bytes as a big-endian int, so 00 00 01 02 gives 258; fewer
     * than four bytes throws, which gives defVal.
     */
    protected int getInt(String key, int defVal) {

        int decryptedNumber;

        try {

            byte[] decryptedBytes;
            decryptedBytes = getDecryptedBytes(key);
            ByteBuffer byteBuffer = ByteBuffer.wrap(decryptedBytes);
            decryptedNumber = byteBuffer.getInt();

        } catch (Exception e) {
            decryptedNumber = defVal;
            BCLog.e("BCTokenSharedPreferences", "Failed to getInt " + key +" from shared preferences!");
        }


        return decryptedNumber;

    }

    protected boolean getBoolean(String key, boolean defVal) {

        boolean decryptedValue;

        try {

            byte[] decryptedBytes;
            decryptedBytes = getDecryptedBytes(key);
            // An empty plaintext throws on index 0, and the catch then returns defVal.
            decryptedValue = decryptedBytes[0] != 0;

        } catch (Exception e) {
            decryptedValue = defVal;
            BCLog.e("BCTokenSharedPreferences", "Failed to getBoolean " + key +" from shared preferences!");
        }


        return decryptedValue;

    }

    /**
     * Digest-tier read. It skips the unlock check for DIGEST_KEY, which stops verifyUnlockToken
     * from calling itself, then decrypts with the cached or newly unwrapped valueKey.
     */
    private byte[] readDecrypted(byte[] digest, String key) throws PreferencesException, BCTokenSdkException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, IOException, BadPaddingException, NoSuchProviderException, IllegalBlockSizeException, InvalidAlgorithmParameterException {

        String encryptedString;
        SecretKeySpec encryptionKey;
        byte[] decryptedBytes;

        if(key.compareTo(DIGEST_KEY) != 0) verifyUnlockToken(digest);

        encryptedString = sharedPreferences.getString(key, null);
        if(valueKey == null) valueKey = unwrapKey(digest);
        encryptionKey = valueKey;

        decryptedBytes = BCTokenJsonUtil.decryptAes(encryptionKey, encryptedString, securityMode, getIvBytes());


        return decryptedBytes;

    }

    /**
     * A failed unlock check is caught here as well, so a wrong digest gives null rather than an
     * exception.
     */
    protected byte[] getBytes(byte[] digest, String key, byte[] defVal) {

        byte[] decryptedBytes;

        try {

            decryptedBytes = readDecrypted(digest, key);

        } catch (Exception e) {
            BCLog.e("BCTokenSharedPreferences", "Failed to getString " + key +" from shared preferences!");
            decryptedBytes = null;
        }


        return decryptedBytes;

    }

    /**
     * Returns null on any failure; verifyUnlockToken relies on this null to reject a wrong digest.
     */
    protected String getString(byte[] digest, String key, String defVal) {

        byte[] decryptedBytes;
        String decryptedString;

        try {

            decryptedBytes = readDecrypted(digest, key);
            decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);

        } catch (Exception e) {
            BCLog.e("BCTokenSharedPreferences", "Failed to getString " + key +" from shared preferences!");
            decryptedString = null;
        }


        return decryptedString;

    }

    /**
     * Big-endian 8-byte decode that matches putLong; a locked store or a value shorter than 8
     * bytes gives defVal.
     */
    protected long getLong(byte[] digest, String key, long defVal) {

        long decryptedNumber;

        try {

            byte[] decryptedBytes;
            decryptedBytes = readDecrypted(digest, key);
            ByteBuffer byteBuffer = ByteBuffer.wrap(decryptedBytes);
            decryptedNumber = byteBuffer.getLong();

        } catch (Exception e) {
            BCLog.e("BCTokenSharedPreferences", "Failed to getLong " + key +" from shared preferences!");
            decryptedNumber = defVal;
        }


        return decryptedNumber;

    }

    protected boolean getBoolean(byte[] digest, String key, boolean defVal) {

        boolean decryptedValue;

        try {

            byte[] decryptedBytes;
            decryptedBytes = readDecrypted(digest, key);
            decryptedValue = decryptedBytes[0] != 0;

        } catch (Exception e) {
            decryptedValue = defVal;
            BCLog.e("BCTokenSharedPreferences", "Failed to getBoolean " + key +" from shared preferences!");
        }


        return decryptedValue;

    }

    /**
     * Re-encrypts entries from the old digest's key to the new one. The old digest must pass the
     * unlock check first. The three internal entries and any name in keysToSkip are left as they
     * are; each other value is read with valueKey and written through the zeroKey path.
     */
    protected boolean changeSecret(byte[] oldDigest, byte[] newDigest, String[] keysToSkip) throws PreferencesException {

        verifyUnlockToken(oldDigest);

        try {

            Map<String, ?> allEntries = sharedPreferences.getAll();

            for (String key : allEntries.keySet()) {

                if(key.compareTo(RSA_KEY) != 0 && key.compareTo(DIGEST_KEY) != 0 && key.compareTo(CRYPTO_KEY) != 0) {

                    boolean skip = false;

                    for(String current : keysToSkip) {

                        if(current.compareTo(key) == 0) {

                            skip = true;
                            break;
                        }

                    }

                    // Skipped keys keep the ciphertext made under the old key.
                    if(!skip) putEncryptedValue(newDigest, key, readDecrypted(oldDigest, key), true);

                }

            }

        } catch (Exception e) {
            // Dropping pendingValueKey means a retry unwraps the new key again; valueKey still
            // holds the old one.
            pendingValueKey = null;
            throw new PreferencesException("Failed to change secret for stored shared preferences.", e);
        }

        // If no entry was re-encrypted, pendingValueKey is null, and valueKey is then unwrapped
        // from newDigest by the putString call below.
        valueKey = pendingValueKey;
        pendingValueKey = null;
        // The token is written last, under the switched key, so the new digest passes later unlock
        // checks.
        putString(newDigest, DIGEST_KEY, SHARED_PREFERENCES_DIGEST);

        return true;

    }

    /**
     * Deletes the stored entry directly, with no key or unlock check.
     */
    protected void removePreference(String key) {

        sharedPreferences.edit().remove(key).apply();

    }

    /**
     * Wipes every entry, including the wrapped key and the IV, and then creates a new key and IV.
     * The cached keys and the unlocked flag are not touched here; resetKeys clears them.
     */
    protected void clearAll() throws PreferencesException {
        sharedPreferences.edit().clear().apply();
        try {
            ensureKeyInitialized();
        } catch (Exception e) {
            throw new PreferencesException("Failed to initialize Crypto.", e);
        }

    }

}
