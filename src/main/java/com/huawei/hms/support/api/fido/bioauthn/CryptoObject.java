/*
 * Holds one Signature, Cipher or Mac, chosen by which constructor is called, and hands it back
 * through typed getters.
 */
package com.huawei.hms.support.api.fido.bioauthn;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/** Wraps a Signature, Cipher or Mac used for authentication. */
public final class CryptoObject {
    // The wrapped Signature, Cipher or Mac.
    public final Object crypto;

    public CryptoObject(Signature signature) {
        this.crypto = signature;
    }

    public CryptoObject(Cipher cipher) {
        this.crypto = cipher;
    }

    public CryptoObject(Mac mac) {
        this.crypto = mac;
    }

    /**
     * Returns null unless the wrapped object is a Signature, so a Cipher-built instance gives null
     * here; a null constructor argument makes all three getters return null.
     */
    public Signature getSignature() {
        return (crypto instanceof Signature) ? (Signature) crypto : null;
    }

    public Cipher getCipher() {
        return (crypto instanceof Cipher) ? (Cipher) crypto : null;
    }

    public Mac getMac() {
        return (crypto instanceof Mac) ? (Mac) crypto : null;
    }
}
