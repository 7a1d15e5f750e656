/*
 * Wraps the AndroidX BiometricPrompt so that each authentication first runs the remote integrity
 * check through BioAuthnApi and only shows the prompt after that check passes. Each step is
 * reported to AnalyticsReporter under one session id. Both authenticate methods share one flow:
 * reject old OS levels, record an entry, call sysIntegrity, and in its listeners either show the
 * prompt or report an error. The prompt callback is built once in the constructor and passes
 * results to the caller's BioAuthnCallback. When the wrapper supplied its own cipher, that
 * callback first checks the cipher before reporting success. PromptContext carries the Context,
 * the callback and the cryptoRequired flag that links an authenticate call to the later success
 * callback.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.android.hms.fido.R;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.fido.bioauthn.BioAuthnCallback;
import com.huawei.hms.support.api.fido.bioauthn.BioAuthnPrompt;
import com.huawei.hms.support.api.fido.bioauthn.BioAuthnResult;
import com.huawei.hms.support.api.fido.bioauthn.CryptoObject;
import com.huawei.hms.support.log.HMSLog;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * A wrapper for {@link BiometricPrompt} of AndroidX Biometric library.
 */
public final class BioAuthnPromptWrapper {
    /**
     * Log tag taken from the BioAuthnPrompt class name, not from this wrapper.
     */
    public static final String TAG = BioAuthnPrompt.class.getName();

    /**
     * Runs the integrity check before each prompt; it is bound to the activity given to the
     * constructor.
     */
    public final BioAuthnApi apiWrapper;

    public final PromptContext context;

    /**
     * Runs the BiometricPrompt callbacks and every notifyError delivery, so the wrapper's own
     * errors and the prompt results reach the caller on the same executor.
     */
    public Executor executor;

    public BiometricPrompt biometricPrompt;

    /**
     * Analytics session of the latest authenticate call; each call overwrites it, and the prompt
     * callback reports against whichever session was started last.
     */
    public String sessionId;

    /**
     * Builds the prompt once; its callback reads context and sessionId when results arrive, not
     * when it is created.
     */
    public BioAuthnPromptWrapper(FragmentActivity activity, Executor executor, BioAuthnCallback callback) {
        this.context = new PromptContext(activity, callback);
        this.apiWrapper = new BioAuthnApi(activity);
        this.executor = executor;
        this.biometricPrompt = new BiometricPrompt(activity, executor, createAuthCallback(callback));
    }

    /**
     * Same setup for a fragment: requireContext needs the fragment to be attached, and the API is
     * bound to the fragment's host activity.
     */
    public BioAuthnPromptWrapper(Fragment fragment, Executor executor, BioAuthnCallback callback)
        {
        this.context = new PromptContext(fragment.requireContext(), callback);
        this.apiWrapper = new BioAuthnApi(fragment.getActivity());
        this.executor = executor;
        this.biometricPrompt = new BiometricPrompt(fragment, executor, createAuthCallback(callback));
    }

    /**
     * Shows the prompt only after a passing integrity check. When device credentials are allowed,
     * no crypto object is used. Otherwise the wrapper tries to make its own cipher under a fixed
     * key name and passes it to the prompt, so success can be confirmed by a trial encryption. If
     * no cipher can be made, the prompt still runs without crypto.
     */
    public void authenticate(final BioAuthnPrompt.PromptInfo info) {
        if (rejectIfUnsupported()) {
            return;
        }
        // Start time for the logged duration of the integrity check; both listeners measure
        // against it.
        final long startTime = System.currentTimeMillis();
        // The entry is opened under the fingerprint scene; the returned id goes to sysIntegrity
        // and to every later report for this attempt.
        sessionId = AnalyticsReporter.reportEntry(PromptContext.getContext(context), FidoScene.FingerPrint);
        apiWrapper.sysIntegrity(new OnSuccessListener<Boolean>() {
                @Override
                public void onSuccess(Boolean integrity) {
                    // Only the integrity scene is closed here; the fingerprint scene stays open
                    // until the prompt callback or an error closes it.
                    AnalyticsReporter.reportExit(PromptContext.getContext(context), FidoScene.SysIntegrity, sessionId);
                    long duration = System.currentTimeMillis() - startTime;
                    HMSLog.i(TAG, "System integrity detect cost:" + duration);
                    if (integrity) {
                        // Credential unlock is never paired with a crypto object here, so
                        // cryptoRequired is false and the success callback skips the cipher check.
                        if (info.isDeviceCredentialAllowed()) {
                            PromptContext.setCryptoRequired(context, false);
                            biometricPrompt.authenticate(toBiometricPromptInfo(info));
                        } else {
                            // Gives null below API 23 or when key or cipher setup fails (see
                            // CipherFactory); that case falls back to a prompt without crypto.
                            Cipher cipher = CipherFactory.getInstance().createCipher("hw_fingerprint_key");
                            if (cipher != null) {
                                CryptoObject crypto = new CryptoObject(cipher);
                                // Set before authenticate so that onAuthenticationSucceeded runs
                                // verifyWithCrypto on the unlocked cipher.
                                PromptContext.setCryptoRequired(context, true);
                                biometricPrompt.authenticate(
                                    toBiometricPromptInfo(info), toBiometricCryptoObject(crypto));
                            } else {
                                PromptContext.setCryptoRequired(context, false);
                                biometricPrompt.authenticate(toBiometricPromptInfo(info));
                            }
                        }
                    } else {
                        // A false result ends the attempt: the caller gets error 1001 through the
                        // executor, and the analytics session closes with 502001.
                        HMSLog.e(TAG, "System integrity detect failed. OS is not safe.");
                        notifyError(1001,
                            context.getString(R.string.generic_error_sys_integrity_failed));
                        AnalyticsReporter.reportExitError(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId, 502001);
                    }
                }
            }, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        long duration = System.currentTimeMillis() - startTime;
                        HMSLog.i(TAG, "System integrity detect cost:" + duration);
                        HMSLog.e(TAG, "System integrity detect error. " + exception.getMessage());
                        // For an ApiException, the status code is appended directly to the
                        // framework error text; any other exception gets the text alone, and both
                        // close the session with 502002.
                        if (exception instanceof ApiException) {
                            ApiException ex = (ApiException) exception;
                            notifyError(1003,
                                PromptContext.getContext(context).getString(R.string.hms_framework_error) + ex.getStatusCode());
                        } else {
                            notifyError(1003, PromptContext.getContext(context).getString(R.string.hms_framework_error));
                        }
                        AnalyticsReporter.reportExitError(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId, 502002);
                    }
                }, sessionId);
    }

    /**
     * Same flow as authenticate, but with a crypto object from the caller. cryptoRequired is set
     * to false, so on success the unlocked object is returned in BioAuthnResult without a trial
     * encryption.
     */
    public void authenticateWithCrypto(final BioAuthnPrompt.PromptInfo info, final CryptoObject crypto) {
        if (rejectIfUnsupported()) {
            return;
        }

        final long startTime = System.currentTimeMillis();
        sessionId = AnalyticsReporter.reportEntry(PromptContext.getContext(context), FidoScene.FingerPrint);
        apiWrapper.sysIntegrity(new OnSuccessListener<Boolean>() {
                @Override
                public void onSuccess(Boolean integrity) {
                    AnalyticsReporter.reportExit(PromptContext.getContext(context), FidoScene.SysIntegrity, sessionId);
                    long duration = System.currentTimeMillis() - startTime;
                    HMSLog.i(TAG, "System integrity detect cost:" + duration);
                    if (integrity) {
                        PromptContext.setCryptoRequired(context, false);
                        biometricPrompt.authenticate(toBiometricPromptInfo(info), toBiometricCryptoObject(crypto));
                    } else {
                        HMSLog.e(TAG, "System integrity check failed. OS is not safe.");
                        notifyError(1001,
                            PromptContext.getContext(context).getString(R.string.generic_error_sys_integrity_failed));
                        AnalyticsReporter.reportExitError(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId, 502001);
                    }
                }
            }, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        long duration = System.currentTimeMillis() - startTime;
                        HMSLog.i(TAG, "System integrity detect cost:" + duration);
                        HMSLog.e(TAG, "System integrity invocation error. " + exception.getMessage());
                        if (exception instanceof ApiException) {
                            ApiException ex = (ApiException) exception;
                            notifyError(1003,
                                    PromptContext.getContext(context).getString(R.string.hms_framework_error) + ex.getStatusCode());
                        } else {
                            notifyError(1003, PromptContext.getContext(context).getString(R.string.hms_framework_error));
                        }
                        AnalyticsReporter.reportExitError(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId, 502002);
                    }
                }, sessionId);
    }

    /**
     * When SDK_INT is below 23, queues error 1004 to the callback and returns true, and both
     * authenticate methods stop at once. Otherwise it returns false with no side effect.
     */
    public final boolean rejectIfUnsupported() {
        if (Build.VERSION.SDK_INT < 23) {
            notifyError(1004,
                context.getString(R.string.error_unsupported_os_ver));
        } else {
            return false;
        }
        return true;
    }

    /**
     * Stops only the prompt; an integrity check already in flight still calls
     * biometricPrompt.authenticate when it succeeds.
     */
    public void cancel() {
        HMSLog.i(TAG, "call cancelAuth.");
        biometricPrompt.cancelAuthentication();
    }

    /**
     * Posts to the executor instead of calling the callback directly, so errors raised on the
     * calling thread or in the integrity listeners arrive on the same executor as prompt results.
     */
    public final void notifyError(final int errorCode, final CharSequence errString) {
        executor.execute(new Runnable() {
                @Override
                public void run() {
                    PromptContext.getCallback(context).onAuthError(errorCode, errString);
                }
            });
    }

    /**
     * Each outcome goes to the caller's callback first, then is recorded in analytics under the
     * current sessionId: 512003 for errors, 512002 for failed attempts, and 512001 for a failed
     * crypto check.
     */
    public final BiometricPrompt.AuthenticationCallback createAuthCallback(final BioAuthnCallback callback) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString)  {
                HMSLog.e(TAG, "fingerprint authentication error.");
                callback.onAuthError(errorCode, errString);
                AnalyticsReporter.reportExitError(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId, 512003);
            }

            @Override
            public void onAuthenticationFailed()  {
                HMSLog.e(TAG, "fingerprint authentication failed.");
                callback.onAuthFailed();
                AnalyticsReporter.reportExitError(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId, 512002);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                // Without the wrapper's own cipher, the result carries whatever crypto object the
                // prompt returned, converted back to the caller's type, or null.
                if (!PromptContext.isCryptoRequired(context)) {
                    HMSLog.i(TAG, "No need verify with crypto.");
                    callback.onAuthSucceeded(new BioAuthnResult(fromBiometricCryptoObject(result.getCryptoObject())));
                    AnalyticsReporter.reportExit(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId);
                } else if (verifyWithCrypto(result)) {
                    HMSLog.i(TAG, "Verify with crypto succeeded.");
                    callback.onAuthSucceeded(new BioAuthnResult(null));
                    AnalyticsReporter.reportExit(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId);
                } else {
                    HMSLog.e(TAG, "Verify with crypto failed.");
                    callback.onAuthError(
                        1002,
                        context.getString(R.string.generic_error_crypto_verify_failed));
                    AnalyticsReporter.reportExitError(PromptContext.getContext(context), FidoScene.FingerPrint, sessionId, 512001);
                }
            }

            // The cipher comes from CipherFactory with a key that requires user authentication,
            // and a trial encryption of the key-name bytes tests it. Any GeneralSecurityException
            // or encoding error gives false, as does a missing crypto object or cipher.
            public final boolean verifyWithCrypto(BiometricPrompt.AuthenticationResult result) {
                if (result.getCryptoObject() != null && result.getCryptoObject().getCipher() != null) {
                    final String data = "hw_fingerprint_key";
                    Cipher cipher = result.getCryptoObject().getCipher();
                    try {
                        cipher.doFinal(data.getBytes("UTF-8"));
                    } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                        HMSLog.e(TAG, "Verify with crypto failed due to encrypt error. " + e.getMessage());
                        return false;
                    }
                    return true;
                }
                HMSLog.e(TAG, "Verify with crypto failed due to no crypto presented in BioAuthnResult.");
                return false;
            }
        };
    }

    /**
     * Null input gives null; otherwise the six prompt fields are copied one to one into the
     * AndroidX builder.
     */
    public final BiometricPrompt.PromptInfo toBiometricPromptInfo(BioAuthnPrompt.PromptInfo info) {
        if (info == null) {
            return null;
        }
        return new BiometricPrompt.PromptInfo.Builder()
            .setConfirmationRequired(info.isConfirmationRequired())
            .setDescription(info.getDescription())
            .setDeviceCredentialAllowed(info.isDeviceCredentialAllowed())
            .setNegativeButtonText(info.getNegativeButtonText())
            .setSubtitle(info.getSubtitle())
            .setTitle(info.getTitle())
            .build();
    }

    /**
     * Wraps the first non-null primitive in the order cipher, MAC, signature; null input gives
     * null.
     */
    public final BiometricPrompt.CryptoObject toBiometricCryptoObject(CryptoObject crypto) {
        if (crypto == null) {
            return null;
        }
        if (crypto.getCipher() != null) {
            return new BiometricPrompt.CryptoObject(crypto.getCipher());
        } else if (crypto.getMac() != null) {
            return new BiometricPrompt.CryptoObject(crypto.getMac());
        } else if (crypto.getSignature() != null) {
            return new BiometricPrompt.CryptoObject(crypto.getSignature());
        } else {
            return new BiometricPrompt.CryptoObject(crypto.getCipher());
        }
    }

    /**
     * Reverse of toBiometricCryptoObject, using the same cipher, MAC, signature order; it gives
     * null when the input is null or holds none of the three.
     */
    public final CryptoObject fromBiometricCryptoObject(BiometricPrompt.CryptoObject crypto) {
        if (crypto == null) {
            return null;
        } else {
            if (crypto.getCipher() != null) {
                return new CryptoObject(crypto.getCipher());
            } else if (crypto.getMac() != null) {
                return new CryptoObject(crypto.getMac());
            } else if (crypto.getSignature() != null) {
                return new CryptoObject(crypto.getSignature());
            } else {
                return null;
            }
        }
    }

    /**
     * Context for biometric prompt.
     */
    public static final class PromptContext {
        /**
         * Used for analytics reports and for resolving error strings.
         */
        public final Context context;

        /**
         * Receives the errors that notifyError posts; the prompt callback uses the constructor's
         * callback argument, which is the same object.
         */
        public final BioAuthnCallback callback;

        /**
         * Written by each authenticate call just before the prompt is shown and read in
         * onAuthenticationSucceeded. It is true only on the path where the wrapper made its own
         * cipher.
         */
        public boolean cryptoRequired;

        public PromptContext(Context context, BioAuthnCallback callback)  {
            this.context = context;
            this.callback = callback;
        }

        public static Context getContext(PromptContext promptContext)  {
            return promptContext.context;
        }

        public static BioAuthnCallback getCallback(PromptContext promptContext)  {
            return promptContext.callback;
        }

        public static boolean isCryptoRequired(PromptContext promptContext)  {
            return promptContext.cryptoRequired;
        }

       /**
        * Returns the value just stored; the callers ignore it.
        */
       public static boolean setCryptoRequired(PromptContext promptContext, boolean bool) {
           return promptContext.cryptoRequired = bool;
       }

        /**
         * Resolves a string resource through the stored Context for the localized error texts.
         */
        public String getString(int resId) {
            return this.context.getString(resId);
        }
    }
}
