package com.huawei.hms.support.api.fido.bioauthn;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.huawei.hms.fido_bioauthn_androidx.BioAuthnPromptWrapper;

import java.util.concurrent.Executor;

/* Shows a biometric authentication prompt and reports the results to a BioAuthnCallback. */
public final class BioAuthnPrompt {
    public final BioAuthnPromptWrapper prompt;

    /**
     * Both constructors pass the host, executor and callback straight to the same wrapper type;
     * only the host type differs.
     */
    public BioAuthnPrompt(FragmentActivity activity, Executor executor, BioAuthnCallback callback) {
        prompt = new BioAuthnPromptWrapper(activity, executor, callback);
    }

    public BioAuthnPrompt(Fragment fragment, Executor executor, BioAuthnCallback callback) {
        prompt = new BioAuthnPromptWrapper(fragment, executor, callback);
    }

    /**
     * Use this overload when the authentication must be bound to the given CryptoObject; the other
     * overload takes none.
     */
    public void auth(BioAuthnPrompt.PromptInfo promptInfo, CryptoObject crypto) {
        prompt.authenticateWithCrypto(promptInfo, crypto);
    }

    public void auth(BioAuthnPrompt.PromptInfo promptInfo) {
        prompt.authenticate(promptInfo);
    }

    public void cancelAuth() {
        prompt.cancel();
    }

    /** IDs for HMS Core specific error codes. <br> */
    public static final int ERROR_SYS_INTEGRITY_FAILED = 1001; // The system integrity verification fails.

    /**
     * Codes 1001 to 1004 are outside the 1 to 14 range used by the codes below.
     */
    public static final int ERROR_CRYPTO_VERIFY_FAILED = 1002; // The cryptographic verification fails.

    public static final int ERROR_HMS_FRAMEWORK_ERROR = 1003; // The HMS Core framework functions are abnormal.

    /**
     * Same value as BioAuthnManager.BIO_AUTHN_ERROR_UNSUPPORTED_OS_VER.
     */
    public static final int ERROR_UNSUPPORTED_OS_VER = 1004; // The OS version does not meet the lowest requirements.

    /**
     * The authenticator(Biometric) is currently not available.
     */
    public static final int ERROR_HW_UNAVAILABLE = 1;

    public static final int ERROR_UNABLE_TO_PROCESS = 2;

    /** The timeout has expired. */
    public static final int ERROR_TIMEOUT = 3;

    /** No enough storage space is available. */
    public static final int ERROR_NO_SPACE = 4;

    /** The authentication has been canceled. */
    public static final int ERROR_CANCELED = 5;

    /**
     * No constants here use 6 or 8.
     */
    public static final int ERROR_LOCKOUT = 7;

    /**
     * The device is locked out permanently.
     */
    public static final int ERROR_LOCKOUT_PERMANENT = 9;

    /** The operation is canceled by the user. */
    public static final int ERROR_USER_CANCELED = 10;

    /** The user hasn't associated any biometric credentials with the application. */
    public static final int ERROR_NO_BIOMETRICS = 11;

    /**
     * The device does not have a biometric sensor.
     */
    public static final int ERROR_HW_NOT_PRESENT = 12;

    public static final int ERROR_NEGATIVE_BUTTON = 13;

    /** The device does not have pin, pattern, or password set up. */
    public static final int ERROR_NO_DEVICE_CREDENTIAL = 14;

    /* Describes the content and behavior of the authentication prompt. */
    public static final class PromptInfo {
        /* Builder class for {@link PromptInfo} objects. <br> */
        public static final class Builder {
            /**
             * build() passes this same bundle to PromptInfo without copying it, so calling a
             * setter after build() also changes the built PromptInfo.
             */
            public final Bundle extras = new Bundle();

            /* Required: Sets the title for the prompt. This is typically the name of the app operation being authorized.
             * @param title the title. This should not be null or empty. */
            public Builder setTitle(CharSequence title) {
                // The "pk_" keys are also read by build() and by the PromptInfo getters, so a key
                // must be renamed in all three places.
                extras.putCharSequence("pk_title", title);
                return this;
            }

            /* Optional: Sets the subtitle for the prompt.
             * @param subtitle the subtitle.
             * @see PromptInfo.Builder#setTitle(CharSequence) */
            public Builder setSubtitle(CharSequence subtitle) {
                extras.putCharSequence("pk_subtitle", subtitle);
                return this;
            }

            /* Optional: Sets the description for the prompt.
             * @see PromptInfo.Builder#setSubtitle(CharSequence) */
            public Builder setDescription(CharSequence description) {
                extras.putCharSequence("pk_description", description);
                return this;
            }

            /* Optional: The text to appear on the fallback button. Note that if device credentials can be accepted, as
             * set by {@link #setDeviceCredentialAllowed(boolean)}, then this option cannot be set.
             * @param text the text to appear on the fallback button. This should not be null or empty. */
            public Builder setNegativeButtonText(CharSequence text) {
                // A null or empty value counts as unset in build().
                extras.putCharSequence("pk_negative_text", text);
                return this;
            }

            /* Optional: Allow the use of a device credential
             * @param allowed the flag to decide whether fallback to device credential is allowed.
             * @see PromptInfo.Builder#setNegativeButtonText(CharSequence) */
            public Builder setDeviceCredentialAllowed(boolean allowed) {
                // When this is never called, the flag reads false.
                extras.putBoolean("pk_allow_device_credential", allowed);
                return this;
            }

            /*
             * @param required the flag to decide whether user confirmation is required. */
            public Builder setConfirmationRequired(boolean required) {
                // build() does not check this flag.
                extras.putBoolean("pk_require_confirmation", required);
                return this;
            }

            /* Creates a PromptInfo object with provided values.<br><br> */
            public PromptInfo build() {
                CharSequence title = extras.getCharSequence("pk_title");
                CharSequence negative = extras.getCharSequence("pk_negative_text");
                boolean allowDeviceCredential = extras.getBoolean("pk_allow_device_credential");
                // No setter here writes this key, so it reads false unless the public extras
                // bundle was filled directly.
                boolean handlingDeviceCredential = extras.getBoolean("pk_handling_device_credential_result");
                // Exactly one of negative text or device credential must be chosen. For example,
                // "Cancel" with allowed=true fails the third check, and neither of them fails the
                // second. Checks run in order, so a missing title is reported first.
                if (TextUtils.isEmpty(title)) {
                    throw new IllegalArgumentException("Title must be set and non-empty");
                } else if (TextUtils.isEmpty(negative) && !allowDeviceCredential) {
                    throw new IllegalArgumentException("Negative text must be set and non-empty");
                } else if (!TextUtils.isEmpty(negative) && allowDeviceCredential) {
                    throw new IllegalArgumentException(
                            "Can't have both negative button behavior and device credential enabled");
                } else if (handlingDeviceCredential && !allowDeviceCredential) {
                    throw new IllegalArgumentException(
                            "Can't be handling device credential result without device credential enabled");
                }
                // The PromptInfo shares this builder's bundle.
                return new PromptInfo(extras);
            }
        }

        /**
         * This constructor does no validation; only Builder.build() enforces the title and button
         * rules.
         */
        public PromptInfo(Bundle bundle) {
            this.extras = bundle;
        }

        /**
         * This field is public and mutable, so a changed bundle changes what every getter returns.
         */
        public Bundle extras;

        /* Gets the title of the prompt.<br><br> */
        public CharSequence getTitle() {
            return extras.getCharSequence("pk_title");
        }

        /* Gets the subtitle of the prompt.<br><br> */
        public CharSequence getSubtitle() {
            return extras.getCharSequence("pk_subtitle");
        }

        /* Gets the description of the prompt.<br><br> */
        public CharSequence getDescription() {
            return extras.getCharSequence("pk_description");
        }

        /* Returns the negative button text, or {@code null} if it has not been set.<br><br> */
        public CharSequence getNegativeButtonText() {
            // Returns null when device credentials were allowed instead.
            return extras.getCharSequence("pk_negative_text");
        }

        /* Determines whether device credential use is allowed.<br><br> */
        public boolean isDeviceCredentialAllowed() {
            // Returns false when the key was never set.
            return extras.getBoolean("pk_allow_device_credential");
        }

        /* Determines whether user confirmation is required.<br><br> */
        public boolean isConfirmationRequired() {
            return extras.getBoolean("pk_require_confirmation");
        }
    }
}
