/*
 * Supplies a Cipher that a biometric prompt can unlock. getInstance lazily creates one shared
 * factory with double-checked locking. It picks the keystore-backed subclass from API 23 and the
 * base class below that; the base createCipher always returns null. The subclass opens the Android
 * keystore and an AES key generator once, at construction. Each createCipher call then generates
 * an AES key that requires user authentication, initializes an AES/CBC/PKCS7Padding cipher with it
 * and deletes the keystore entry. Any caught failure is logged and gives null, which
 * BioAuthnPromptWrapper treats as a prompt without crypto.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;

import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Creates {@link Cipher} instances for fingerprint authentication.
 */
public class CipherFactory {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static CipherFactory instance;

    public static CipherFactory getInstance()  {
        if (instance == null) {
            synchronized (CipherFactory.class)  {
                if (instance == null)  {
                    // The SDK level read on the first call fixes the factory type for the rest of
                    // the process.
                    if (Build.VERSION.SDK_INT >= 23)  {
                        instance = new KeyStoreCipherFactory();
                    } else  {
                        instance = new CipherFactory();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Behaviour below API 23: logs and returns null, so the prompt runs without crypto.
     */
    public Cipher createCipher(String keyName)  {
        HMSLog.i("com.huawei.hms.support.api.fido.bioauthn.CipherFactory", "Unsupported operation.");
        return null;
    }

    public static final class KeyStoreCipherFactory extends CipherFactory  {
        public final KeyStore keyStore;

        public final KeyGenerator keyGenerator;

        /**
         * Construction does not throw; each helper logs its failure and stores null instead.
         */
        public KeyStoreCipherFactory() {
            this.keyStore = this.createKeyStore();
            this.keyGenerator = this.createKeyGenerator();
        }

        @Override
        public Cipher createCipher(String keyName)  {
            Object key;
            try {
                String ENCRYPT_ALGORITHM = "AES";
                String BLOCK_MODE = "CBC";
                String PADDING = "PKCS7Padding";
                String CIPHER_INSTANCE = ENCRYPT_ALGORITHM + "/" + BLOCK_MODE + "/" + PADDING;
                // The key needs user authentication for use and allows only CBC with PKCS7
                // padding, matching the cipher transformation built above.
                KeyGenParameterSpec.Builder builder = (new KeyGenParameterSpec.Builder(keyName, 3))
                    .setBlockModes("CBC")
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings("PKCS7Padding");
                // From API 24, enrolling a new biometric also invalidates the key; earlier levels
                // lack this setter.
                if (Build.VERSION.SDK_INT >= 24) {
                    builder.setInvalidatedByBiometricEnrollment(true);
                }

                // Initializing with the spec makes generateKey store the key in the Android
                // keystore under keyName, and the key is read back from there.
                this.keyGenerator.init(builder.build());
                this.keyGenerator.generateKey();
                key = this.keyStore.getKey(keyName, (char[]) null);
                SecretKey secretKey = null;
                // A missing entry, or one that is not a SecretKey, leaves secretKey null and ends
                // in a logged null return.
                if (key instanceof SecretKey) {
                    secretKey = (SecretKey) key;
                }

                if (secretKey != null) {
                    Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE);
                    cipher.init(1, secretKey);
                    // The alias is removed once the cipher is initialized, so each call starts
                    // without a stored entry under keyName.
                    this.keyStore.deleteEntry(keyName);
                    return cipher;
                } else {
                    HMSLog.e("com.huawei.hms.support.api.fido.bioauthn.CipherFactory", "Failed to get SecretKey from KeyStore. Type error.");
                    return null;
                }
            } catch (InvalidAlgorithmParameterException e) {
                // Each caught failure is logged with the exception message and falls through to
                // the null return below.
                HMSLog.e("com.huawei.hms.support.api.fido.bioauthn.CipherFactory", "Failed to generate SecretKey." + e.getMessage());
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | KeyStoreException | UnrecoverableKeyException e) {
                HMSLog.e("com.huawei.hms.support.api.fido.bioauthn.CipherFactory", "Failed to generate cipher." + e.getMessage());
            }
            return null;
        }

        /**
         * AES generator from the AndroidKeyStore provider, so the generated keys land in the
         * keystore that createCipher reads.
         */
        public final KeyGenerator createKeyGenerator()  {
            try {
                return KeyGenerator.getInstance("AES", "AndroidKeyStore");
            } catch (GeneralSecurityException e) {
                HMSLog.e("com.huawei.hms.support.api.fido.bioauthn.CipherFactory", "Failed to init KeyGenerator." + e.getMessage());
                return null;
            }
        }

        /**
         * The Android keystore must be loaded with a null parameter before it can be queried; on
         * failure this returns null.
         */
        public final KeyStore createKeyStore()  {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                return keyStore;
            } catch (GeneralSecurityException | IOException e) {
                HMSLog.e("com.huawei.hms.support.api.fido.bioauthn.CipherFactory", "Failed to init KeyStore." + e.getMessage(), e);
                return null;
            }
        }
    }
}
