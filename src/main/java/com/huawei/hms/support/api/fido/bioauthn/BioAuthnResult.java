/*
 * Carries the CryptoObject given at construction, so that a successful authentication can hand it
 * back through getCryptoObject.
 */
package com.huawei.hms.support.api.fido.bioauthn;

/** Result of a successful authentication. */
public final class BioAuthnResult {
    public final CryptoObject cryptoObject;

    public BioAuthnResult(CryptoObject crypto) {
        this.cryptoObject = crypto;
    }

    public CryptoObject getCryptoObject() {
        return this.cryptoObject;
    }
}
