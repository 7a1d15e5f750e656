/*
 * Keeps a byte payload encrypted under an AES/CBC/PKCS7 key in the Android keystore and gives it
 * back decrypted only after a biometric check succeeds. The check can run through the platform
 * FingerprintManager, the FaceManager face API or the AndroidX BiometricPrompt. encrypt saves the
 * ciphertext, its IV and an active flag in the shared-preferences store. Each authenticate method
 * needs that flag, available hardware and a non-null cipher from the constructor, and on success
 * passes the decrypted payload to the caller's FingerprintCallback. The fields callback,
 * cancellationSignal, biometricPrompt and cancelled are shared by all calls: a new authentication
 * overwrites them, and cancelAuthentication sets cancelled so the error raised by the cancel is
 * not forwarded.
 */
package at.privatra.sdk.token;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.support.api.fido.bioauthn.BioAuthnCallback;
import com.huawei.hms.support.api.fido.bioauthn.BioAuthnResult;
import com.huawei.hms.support.api.fido.bioauthn.CryptoObject;
import com.huawei.hms.support.api.fido.bioauthn.FaceManager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/*
 * This class should not be used directly by a developer implementing the interface.
 */
@SuppressWarnings("unused")
class BCTokenFingerprintManager {

    /**
     * Listener from the latest authenticate call. Every authentication callback reads this field
     * when it fires, so a newer call also takes over the results of an older authentication still
     * running.
     */
    private FingerprintCallback callback;
    /**
     * Set only by the fingerprint and face flows. It is cleared on error, on success or by
     * cancelAuthentication, so a second cancel is a no-op.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Shared cipher that each authenticate call wraps in its crypto object. initCipher replaces
     * the instance on every call. It stays null if the constructor skipped setup or could not
     * obtain a Cipher.
     */
    private Cipher cipher;
    /**
     * True once the caller cancels or the prompt's negative button is tapped, and it suppresses
     * onError. Each authenticate call resets it to false.
     */
    private boolean cancelled;

    private Context context;
    /**
     * Only the BiometricPrompt flow sets this. It is nulled when that flow ends so
     * cancelAuthentication then skips it.
     */
    private BiometricPrompt biometricPrompt;

    private KeyStore keyStore;

    /**
     * BiometricPrompt delivers its callbacks on this single thread, so FingerprintCallback methods
     * from that flow run here and not on the caller's thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private TokenSharedPreferencesManager store;

    /**
     * Any failure during setup is swallowed and the object is still built. If the keystore or
     * Cipher could not be obtained, cipher stays null and the authenticate methods return without
     * calling back.
     */
    protected BCTokenFingerprintManager(Context context, TokenSharedPreferencesManager store)
        throws BCTokenFingerprintException {

        this.context = context;
        this.store = store;
        if (isBiometricAvailable()) {
            try {
                this.keyStore = KeyStore.getInstance("AndroidKeyStore");
                ensureKey();
                // Encrypt mode needs no stored IV, so this works before any payload exists. Its
                // only job here is to make cipher non-null for the authenticate methods' check.
                initCipher(Cipher.ENCRYPT_MODE);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * cancelled is set before each cancel so that the error callback the cancel triggers is not
     * reported to the caller. Nulling each field makes repeat calls harmless.
     */
    protected void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (biometricPrompt != null) {
            cancelled = true;
            biometricPrompt.cancelAuthentication();
            biometricPrompt = null;
        }
    }

    /*
     * the key is stored in android keyStore, so the developer can't extract it.
     * */
    private void ensureKey() {
        try {
            // The AndroidKeyStore must be loaded before getKey can be used on it.
            keyStore.load(null);
            // A key is generated only when the alias is missing, so repeated calls keep the same
            // key and ciphertext already stored stays decryptable.
            if (keyStore.getKey("at.privatra.sdk.token.BC_TOKEN_FINGERPRINT", null) == null) {
                KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                // Set the alias of the entry in Android Keystore where the key will appear
                // and the constraints (purposes) in the constructor of the Builder
                keyGenerator.init(new KeyGenParameterSpec.Builder(
                    "at.privatra.sdk.token.BC_TOKEN_FINGERPRINT",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(false)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
                keyGenerator.generateKey();
            }
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException
            | CertificateException | IOException | KeyStoreException | UnrecoverableKeyException exception) {
            // Checked failures become unchecked; in the constructor the surrounding catch swallows
            // them.
            throw new RuntimeException(exception);
        }
    }

    /**
     * Below API 23 this is always false. Every encrypt and authenticate path checks it, so without
     * usable biometrics those calls do nothing.
     */
    protected boolean isBiometricAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BiometricManager biometricManager = BiometricManager.from(context);
            return biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
                || new FaceManager(context).canAuth() == BiometricManager.BIOMETRIC_SUCCESS;
        } else {
            return false;
        }
    }

    /**
     * Builds a fresh Cipher on each call. Decrypt mode uses the IV that encrypt saved, while
     * encrypt mode lets the provider choose the IV, which is then read back with getIV. Only
     * KeyPermanentlyInvalidatedException yields false; every other failure is thrown as a
     * RuntimeException.
     */
    private boolean initCipher(int opmode) {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("at.privatra.sdk.token.BC_TOKEN_FINGERPRINT", null);
            if (opmode == Cipher.DECRYPT_MODE) {
                // The IV must be the one saved with the stored ciphertext, or the CBC decryption
                // of the first block will not match.
                cipher.init(opmode, key, new IvParameterSpec(store.getFingerprintIv()));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }
            return true;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
            | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException, so the
            // multi-catch above reaches this branch.
            if (e instanceof KeyPermanentlyInvalidatedException) {
                return false;
            } else {
                throw new RuntimeException("Failed to init Cipher", e);
            }
        }
    }

    /**
     * Reflects only the stored flag, not whether biometric hardware is usable right now.
     */
    protected boolean isEnabled() {
        return store.isFingerprintActive();
    }

    /**
     * Returns silently, without calling back, when the flag is off, biometrics are unavailable or
     * cipher is null. It overwrites cancellationSignal without cancelling an earlier one.
     */
    protected void authenticateFingerprint(FingerprintCallback callback) {
        if (store.isFingerprintActive() && isBiometricAvailable()) {
            if (cipher == null) {
                return;
            }
            cancellationSignal = new CancellationSignal();
            cancelled = false;
            this.callback = callback;
            // The isBiometricAvailable gate guarantees API 23 or later, where this system service
            // exists.
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            fingerprintManager.authenticate(
                new FingerprintManager.CryptoObject(cipher),
                cancellationSignal,
                0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // The signal is dropped so a later cancelAuthentication does nothing. An
                        // error caused by our own cancel is filtered through cancelled.
                        cancellationSignal = null;
                        if (!cancelled && BCTokenFingerprintManager.this.callback != null) {
                            BCTokenFingerprintManager.this.callback
                                .onError(new BCTokenFingerprintException(errorCode, errString.toString()));
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected attempt is reported as onFailed(null) and a help hint as
                        // onFailed(text), so callers can tell the two apart by null.
                        if (BCTokenFingerprintManager.this.callback != null) {
                            BCTokenFingerprintManager.this.callback.onFailed(null);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        if (BCTokenFingerprintManager.this.callback != null) {
                            BCTokenFingerprintManager.this.callback.onFailed(helpString.toString());
                        }
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        cancellationSignal = null;
                        if (BCTokenFingerprintManager.this.callback != null) {
                            // The payload is decrypted afresh with a new decrypt cipher. The
                            // caller receives null if nothing is stored or decryption fails.
                            BCTokenFingerprintManager.this.callback.onAuthenticated(encryptStoredData(BCTokenFingerprintManager.this));
                        }
                    }
                },
                null);
        }
    }

    /**
     * Same flow and callback mapping as the fingerprint method, but through FaceManager.
     */
    protected void authenticateFace(FingerprintCallback callback) {
        if (store.isFingerprintActive() && isBiometricAvailable()) {
            if (cipher == null) {
                return;
            }
            cancellationSignal = new CancellationSignal();
            cancelled = false;
            this.callback = callback;
            FaceManager faceManager = new FaceManager(context);
            faceManager.auth(
                new CryptoObject(cipher),
                cancellationSignal,
                0,
                new BioAuthnCallback() {
                    @Override
                    public void onAuthError(int errMsgId, CharSequence errString) {
                        cancellationSignal = null;
                        if (!cancelled && BCTokenFingerprintManager.this.callback != null) {
                            BCTokenFingerprintManager.this.callback
                                .onError(new BCTokenFingerprintException(errMsgId, errString.toString()));
                        }
                    }

                    @Override
                    public void onAuthFailed() {
                        if (BCTokenFingerprintManager.this.callback != null) {
                            BCTokenFingerprintManager.this.callback.onFailed(null);
                        }
                    }

                    @Override
                    public void onAuthHelp(int helpMsgId, CharSequence helpString) {
                        if (BCTokenFingerprintManager.this.callback != null) {
                            BCTokenFingerprintManager.this.callback.onFailed(helpString.toString());
                        }
                    }

                    @Override
                    public void onAuthSucceeded(BioAuthnResult result) {
                        cancellationSignal = null;
                        if (BCTokenFingerprintManager.this.callback != null) {
                            BCTokenFingerprintManager.this.callback.onAuthenticated(encryptStoredData(BCTokenFingerprintManager.this));
                        }
                    }
                },
                null);
        }
    }

    /**
     * Callbacks arrive on the executor thread. setConfirmationRequired(false) lets passive
     * biometrics such as face finish without an extra confirm tap. info must supply negative
     * button text, since build() rejects a prompt without it when no device credential is allowed.
     */
    protected void authenticateBiometricPrompt(FragmentActivity activity,
                                               BCBiometricPromptInfo info,
                                               FingerprintCallback callback) {
        if (store.isFingerprintActive() && isBiometricAvailable()) {
            if (cipher == null) {
                return;
            }
            cancelled = false;
            this.callback = callback;
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(info.getTitle())
                .setSubtitle(info.getSubTitle())
                .setDescription(info.getDescription())
                .setNegativeButtonText(info.getNegativeButtonText())
                .setConfirmationRequired(false)
                .build();
            biometricPrompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // When the negative button is tapped, cancelled becomes true, so the check
                    // below fails and no callback is sent at all.
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        if (biometricPrompt != null) {
                            cancelled = true;
                            biometricPrompt.cancelAuthentication();
                        }
                    }
                    // Cleared before reporting so that a cancelAuthentication after the flow has
                    // ended is a no-op.
                    biometricPrompt = null;
                    if (!cancelled && BCTokenFingerprintManager.this.callback != null) {
                        BCTokenFingerprintManager.this.callback
                            .onError(new BCTokenFingerprintException(errorCode, errString.toString()));
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    if (BCTokenFingerprintManager.this.callback != null) {
                        BCTokenFingerprintManager.this.callback.onFailed(null);
                    }
                }

                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    biometricPrompt = null;
                    if (BCTokenFingerprintManager.this.callback != null) {
                        BCTokenFingerprintManager.this.callback
                            .onAuthenticated(encryptStoredData(BCTokenFingerprintManager.this));
                    }
                }

            });
            // Fields are set before this call so the callbacks already see the new listener and
            // prompt.
            biometricPrompt.authenticate(promptInfo, new BiometricPrompt.CryptoObject(cipher));
        }
    }

    /*
     * reset the stored data and iv
     * */
    protected boolean reset() {
        // Running authentication is stopped before the store is cleared. The method always returns
        // true.
        cancelAuthentication();
        store.clearFingerprint();
        return true;
    }

    /**
     * Does nothing when biometrics are unavailable, leaving any earlier stored data as it was.
     */
    protected void encrypt(byte[] input) {
        if (isBiometricAvailable()) {
            byte[] encrypted = null;
            try {
                initCipher(Cipher.ENCRYPT_MODE);
                // In CBC encrypt mode the IV exists once init has run, so it is saved before
                // doFinal.
                store.setFingerprintIv(cipher.getIV());
                encrypted = cipher.doFinal(input);
            } catch (Exception e) {
                Log.e("BCTokenFingerprint", "Failed to encrypt the data with the generated key." + e.getMessage());
            }
            if (encrypted != null) {
                store.setFingerprint(encrypted);
                store.setFingerprintActive(true);
            } else {
                // On any failure the stored data and flag are cleared rather than left without a
                // matching ciphertext.
                this.reset();
            }
        }
    }

    /**
     * Despite its name, it decrypts: it re-inits the shared cipher in DECRYPT_MODE with the saved
     * IV and returns the plaintext. It returns null when the flag is off, biometrics are
     * unavailable, nothing is stored or decryption fails, which is logged. The cipher field is
     * left in decrypt mode for the next authenticate call.
     */
    static byte[] encryptStoredData(BCTokenFingerprintManager fingerprintManager) {

        if (fingerprintManager.store.isFingerprintActive() && fingerprintManager.isBiometricAvailable()) {
            byte[] input = fingerprintManager.store.getFingerprint();
            if (input != null) {
                byte[] encrypted = null;
                try {
                    fingerprintManager.initCipher(Cipher.DECRYPT_MODE);
                    encrypted = fingerprintManager.cipher.doFinal(input);
                } catch (Exception e) {
                    Log.e("BCTokenFingerprint", "Failed to encrypt the data with the generated key." + e.getMessage());
                }
                return encrypted;
            }
        }
        return null;
    }

    /**
     * onAuthenticated gets the decrypted payload or null. onError gets terminal errors that were
     * not caused by a cancel. onFailed gets null for a rejected attempt or a help text.
     */
    public interface FingerprintCallback {

        void onAuthenticated(byte[] fingerprint);

        void onError(BCTokenFingerprintException exception);

        void onFailed(String error);
    }
}
