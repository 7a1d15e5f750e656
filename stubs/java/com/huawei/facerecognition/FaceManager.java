// Stand-in for the face recognition API of Huawei's devices (com.huawei.facerecognition), which
// is not served: its types only. A device without that API has no FaceManagerFactory, so the
// code never gets an instance.
package com.huawei.facerecognition;

import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public abstract class FaceManager {

    public abstract FaceRecognitionCapability getFaceRecognitionCapability();

    public abstract boolean hasEnrolledTemplates();

    public abstract boolean isHardwareDetected();

    public abstract void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags,
        AuthenticationCallback callback, Handler handler);

    public static class FaceRecognitionCapability {
        public boolean isSupport;
        public boolean isEnrolled;
        public boolean is3D;
    }

    public static class CryptoObject {
        private final Object crypto;

        public CryptoObject(Cipher cipher) {
            crypto = cipher;
        }

        public CryptoObject(Mac mac) {
            crypto = mac;
        }

        public CryptoObject(Signature signature) {
            crypto = signature;
        }

        public Cipher getCipher() {
            return crypto instanceof Cipher ? (Cipher) crypto : null;
        }

        public Mac getMac() {
            return crypto instanceof Mac ? (Mac) crypto : null;
        }

        public Signature getSignature() {
            return crypto instanceof Signature ? (Signature) crypto : null;
        }
    }

    public static class AuthenticationResult {
        private final CryptoObject cryptoObject;

        public AuthenticationResult(CryptoObject cryptoObject) {
            this.cryptoObject = cryptoObject;
        }

        public CryptoObject getCryptoObject() {
            return cryptoObject;
        }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationSucceeded(AuthenticationResult result) {
        }

        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        public void onAuthenticationFailed() {
        }
    }
}
