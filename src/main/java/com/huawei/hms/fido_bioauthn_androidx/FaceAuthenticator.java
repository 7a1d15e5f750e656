/*
 * Wraps the face recognition FaceManager, obtained by reflection, behind the library's BioAuthn
 * callback and crypto types. The query methods ask getFaceRecognitionCapability first and fall
 * back to the FaceManager's own hardware and enrollment calls when that call throws or yields
 * null. getFaceModality caches its result in faceModality. auth first runs a system integrity
 * check through a lazily created BioAuthnApi and starts face authentication only if it passes. It
 * converts crypto objects and callbacks between the two APIs and reports every outcome to
 * analytics under a single session id.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;

import com.huawei.android.hms.fido.R;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.fido.bioauthn.BioAuthnCallback;
import com.huawei.hms.support.api.fido.bioauthn.BioAuthnResult;
import com.huawei.hms.support.api.fido.bioauthn.CryptoObject;
import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 人脸识别工具类
 *
 */
public final class FaceAuthenticator {
    /**
     * Serves only as the log tag, and it holds the BioAuthn FaceManager class name, not the name
     * of the manager wrapped here.
     */
    public static final String faceManagerClassName = com.huawei.hms.support.api.fido.bioauthn.FaceManager.class.getName();

    public final Context context;
    /**
     * Null below SDK 29 or when the factory lookup fails, and the query methods, auth and
     * computeFaceModality all check it first.
     */
    public final com.huawei.facerecognition.FaceManager faceManager;
    /**
     * -1 means not yet computed; computeFaceModality only returns 1, 2 or 3, so after the first
     * getFaceModality call the value stays fixed.
     */
    public int faceModality = -1;
    /**
     * Built on the first auth call from the activity that is in front at that moment, then reused
     * by later calls.
     */
    public BioAuthnApi sysIntegrityChecker;

    public FaceAuthenticator(Context context) {
        this.context = context;
        this.faceManager = createFaceManager(context);
    }

    public boolean hasEnrolledTemplates() {
        HMSLog.i(faceManagerClassName, "hasEnrolledTemplates start.");
        if (this.faceManager == null) {
            return false;
        }

        if (getFaceModality() == 0) {
            return false;
        }

        com.huawei.facerecognition.FaceManager.FaceRecognitionCapability recognitionCapability = null;
        try {
            // Catching Throwable means any error from this call, not only an exception, is treated
            // as having no capability.
            recognitionCapability = faceManager.getFaceRecognitionCapability();
        } catch (Throwable e) {
            HMSLog.i(faceManagerClassName, "getFaceRecognitionCapability not support.");
        }

        // A capability that reports support is decisive; if it is null or reports no support, the
        // FaceManager's own enrollment check answers instead.
        if (recognitionCapability != null && recognitionCapability.isSupport) {
            return recognitionCapability.isEnrolled;
        }

        HMSLog.i(faceManagerClassName, "hasEnrolledTemplates end.");
        return this.faceManager.hasEnrolledTemplates();
    }

    public boolean isHardwareDetected() {
        HMSLog.i(faceManagerClassName, "isHardwareDetected start.");
        if (this.faceManager == null) {
            return false;
        }

        if (getFaceModality() == 0) {
            return false;
        }

        com.huawei.facerecognition.FaceManager.FaceRecognitionCapability recognitionCapability = null;
        try {
            recognitionCapability = faceManager.getFaceRecognitionCapability();
        } catch (Throwable e) {
            HMSLog.i(faceManagerClassName, "getFaceRecognitionCapability not support.");
        }

        // Unlike hasEnrolledTemplates, any non-null capability decides the result here, even when
        // isSupport is false.
        if (recognitionCapability != null) {
            return recognitionCapability.isSupport;
        }

        HMSLog.i(faceManagerClassName, "isHardwareDetected end.");
        return this.faceManager.isHardwareDetected();
    }

    /**
     * Returns 1002 without a FaceManager, 1 when the capability or hardware check fails, 11 when
     * nothing is enrolled, and 0 otherwise; for example, a capability with isSupport true and
     * isEnrolled false gives 11.
     */
    public int canAuth() {
        HMSLog.i(faceManagerClassName, "canAuth start.");
        if (this.faceManager == null) {
            return 1002;
        }

        if (getFaceModality() == 0) {
            return 1;
        }

        com.huawei.facerecognition.FaceManager.FaceRecognitionCapability recognitionCapability = null;
        try {
            recognitionCapability = faceManager.getFaceRecognitionCapability();
        } catch (Throwable e) {
            HMSLog.i(faceManagerClassName, "getFaceRecognitionCapability not support.");
        }

        if (recognitionCapability != null) {
            if (!recognitionCapability.isSupport) {
                return 1;
            }
            if (!recognitionCapability.isEnrolled) {
                return 11;
            }
        } else {
            // Without a capability, the same two checks run in the same order on the FaceManager
            // itself.
            if (!this.faceManager.isHardwareDetected()) {
                return 1;
            }
            if (!this.faceManager.hasEnrolledTemplates()) {
                return 11;
            }
        }

        HMSLog.i(faceManagerClassName, "canAuth end.");
        return 0;
    }

    public void auth(CryptoObject bioAuthnCryptoObject,
              CancellationSignal cancel,
              int flags,
              BioAuthnCallback callback,
              Handler handler) {
        HMSLog.i(faceManagerClassName, "auth start.");

        // 1002 matches what canAuth returns in this case, and this early exit happens before any
        // analytics session is opened.
        if (this.faceManager == null) {
            HMSLog.e(faceManagerClassName, "auth failed. Device not support, or OS version too old.");
            callback.onAuthError(1002, context.getString(R.string.face_error_unsupported_os));
            return;
        }

        // The session id from reportEntry ties every later exit or error report of this attempt
        // together, and start times the integrity check.
        final String sessionId = AnalyticsReporter.reportEntry(context, FidoScene.Face);
        final long start = System.currentTimeMillis();

        // check system integrity first
        if (this.sysIntegrityChecker == null) {
            // CurrentActivityFinder may return null here, and the checker is still created and
            // cached.
            this.sysIntegrityChecker = new BioAuthnApi(CurrentActivityFinder.getCurrentActivity());
        }
        // The call returns at once; the face scan only starts from the success listener, and each
        // listener ends the session itself.
        this.sysIntegrityChecker
                .sysIntegrity(new OnSuccessListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isBasicIntegrity) {
                        // The SysIntegrity exit is reported with the Face session id before the
                        // integrity result is looked at.
                        AnalyticsReporter.reportExit(context, FidoScene.SysIntegrity, sessionId);
                        HMSLog.i(faceManagerClassName, "System integrity detect cost:" + (System.currentTimeMillis() - start));

                        if (isBasicIntegrity) {
                            // Results from this scan are reported under the same session by the
                            // adapter from toAuthCallback.
                            faceManager.authenticate(
                                    toFaceCryptoObject(bioAuthnCryptoObject),
                                    cancel,
                                    flags,
                                    toAuthCallback(callback, sessionId),
                                    handler);
                        } else {
                            HMSLog.e(faceManagerClassName, "System integrity check failed. OS is not safe.");
                            // The caller receives 1001, while analytics records the attempt under
                            // its own result code.
                            callback.onAuthError(1001, context.getString(R.string.generic_error_sys_integrity_failed));
                            AnalyticsReporter.reportExitError(context, FidoScene.Face, sessionId, 502001);
                        }
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        HMSLog.i(faceManagerClassName, "system integrity detect cost:" + (System.currentTimeMillis() - start));
                        HMSLog.e(faceManagerClassName, "System integrity detect error. " + exception.getMessage());
                        // For an ApiException, the service status code is appended to the
                        // framework error message; any other exception gets the bare message.
                        if (exception instanceof ApiException) {
                            ApiException ex = (ApiException) exception;
                            callback.onAuthError(1003,
                                    context.getString(R.string.hms_framework_error) + ex.getStatusCode());
                        } else {
                            callback.onAuthError(1003, context.getString(R.string.hms_framework_error));
                        }
                        AnalyticsReporter.reportExitError(context, FidoScene.Face, sessionId, 502002);
                    }
                }, sessionId);
    }

    /**
     * Computes the modality at most once per instance, while faceModality is still negative, and
     * afterwards returns the cached value.
     */
    public int getFaceModality() {
        HMSLog.i(faceManagerClassName, "getFaceModality start.");
        if (faceModality < 0) {
            faceModality = computeFaceModality();
        }

        HMSLog.i(faceManagerClassName, "getFaceModality end.");
        return faceModality;
    }

    /**
     * Converts using the first non-null primitive in the order cipher, MAC, signature; a
     * CryptoObject holding none of them yields null, just as a null input does.
     */
    public final com.huawei.facerecognition.FaceManager.CryptoObject toFaceCryptoObject(CryptoObject crypto) {
        if (crypto == null) {
            return null;
        } else if (crypto.getCipher() != null) {
            return new com.huawei.facerecognition.FaceManager.CryptoObject(crypto.getCipher());
        } else if (crypto.getMac() != null) {
            return new com.huawei.facerecognition.FaceManager.CryptoObject(crypto.getMac());
        } else if (crypto.getSignature() != null) {
            return new com.huawei.facerecognition.FaceManager.CryptoObject(crypto.getSignature());
        } else {
            return null;
        }
    }

    /**
     * Mirrors toFaceCryptoObject for results coming back, with the same cipher, MAC, signature
     * precedence.
     */
    public final CryptoObject toBioAuthnCryptoObject(com.huawei.facerecognition.FaceManager.CryptoObject crypto) {
        if (crypto == null) {
            return null;
        } else if (crypto.getCipher() != null) {
            return new CryptoObject(crypto.getCipher());
        } else if (crypto.getMac() != null) {
            return new CryptoObject(crypto.getMac());
        } else if (crypto.getSignature() != null) {
            return new CryptoObject(crypto.getSignature());
        } else {
            return null;
        }
    }

    /**
     * Forwards each FaceManager callback to the matching BioAuthnCallback method. A success closes
     * the session with reportExit, while an error or a failed match closes it with
     * reportExitError, each with its own code. Help messages are forwarded without any analytics
     * report.
     */
    public final com.huawei.facerecognition.FaceManager.AuthenticationCallback toAuthCallback(final BioAuthnCallback callback, final String sessionId) {
        return new com.huawei.facerecognition.FaceManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(com.huawei.facerecognition.FaceManager.AuthenticationResult result) {
                // A null crypto object in the result is converted to null by
                // toBioAuthnCryptoObject instead of throwing.
                callback.onAuthSucceeded(new BioAuthnResult(toBioAuthnCryptoObject(result.getCryptoObject())));
                AnalyticsReporter.reportExit(context, FidoScene.Face, sessionId);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The caller is told first and analytics second, so a throwing caller callback
                // skips the report.
                callback.onAuthError(errorCode, errString);
                AnalyticsReporter.reportExitError(context, FidoScene.Face, sessionId, 522002);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onAuthHelp(helpCode, helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onAuthFailed();
                AnalyticsReporter.reportExitError(context, FidoScene.Face, sessionId, 522001);
            }
        };
    }

    /**
     * Maps face support to 1 when unsupported, 2 for 2D and 3 for 3D; for example, a capability
     * with isSupport true and is3D false gives 2.
     */
    public final int computeFaceModality() {
        HMSLog.i(faceManagerClassName, "initFaceModality start.");
        if (this.faceManager == null) {
            return 1;
        }

        com.huawei.facerecognition.FaceManager.FaceRecognitionCapability recognitionCapability = null;
        try {
            recognitionCapability = faceManager.getFaceRecognitionCapability();
        } catch (Throwable e) {
            HMSLog.i(faceManagerClassName, "getFaceRecognitionCapability not support.");
            // When the capability call throws, only hardware detection is known, and detected
            // hardware is counted as 3.
            if (this.faceManager.isHardwareDetected()) {
                return 3;
            } else {
                return 1;
            }
        }

        if (recognitionCapability == null || !recognitionCapability.isSupport) {
            return 1;
        }

        return recognitionCapability.is3D ? 3 : 2;
    }

    /**
     * Synchronized on the class, so concurrent constructors perform the factory lookup one at a
     * time. Below SDK 29 it returns null without using reflection; otherwise it calls the static
     * getFaceManager(Context) on FaceManagerFactory. Each of the four caught reflective failures
     * is logged and returns null, while anything else, such as a ClassCastException from the cast,
     * propagates to the constructor.
     */
    public static synchronized com.huawei.facerecognition.FaceManager createFaceManager(Context context) {
        try {
            if (Build.VERSION.SDK_INT < 29) {
                Log.e(faceManagerClassName, "The current version does not support face recognition");
                return null;
            }

            Class<?> faceManagerFactory = Class.forName("com.huawei.facerecognition.FaceManagerFactory");
            Method getFaceManager = faceManagerFactory.getDeclaredMethod("getFaceManager", Context.class);
            return (com.huawei.facerecognition.FaceManager) getFaceManager.invoke(null, context);
        } catch (java.lang.ClassNotFoundException e) {
            Log.i(faceManagerClassName, "Throw exception: ClassNotFoundException");
            return null;
        } catch (java.lang.NoSuchMethodException e) {
            Log.i(faceManagerClassName, "Throw exception: NoSuchMethodException");
            return null;
        } catch (java.lang.IllegalAccessException e) {
            Log.i(faceManagerClassName, "Throw exception: IllegalAccessException");
            return null;
        } catch (InvocationTargetException e) {
            Log.i(faceManagerClassName, "Throw exception: InvocationTargetException");
            return null;
        }
    }
}
