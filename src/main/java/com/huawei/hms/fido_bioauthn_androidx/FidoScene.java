/*
 * Names the operations reported to analytics. Each constant carries a fixed dotted tag that
 * AnalyticsReporter sends to HiAnalyticsClient, so changing a tag changes the name under which
 * every entry and exit for that scene is reported.
 */
package com.huawei.hms.fido_bioauthn_androidx;

public enum FidoScene {
    /**
     * System integrity.
     */
    SysIntegrity("fido.sysIntegrity"),
    /**
     * Fingerprint identification.
     */
    FingerPrint("fido.fingerprint"),
    /**
     * Face recognition.
     */
    Face("fido.face"),
    GetRegistrationIntent("fido.getRegistrationIntent"),
    GetPrivilegedRegistrationIntent("fido.getPrivilegedRegistrationIntent"),
    GetAuthenticationIntent("fido.getAuthenticationIntent"),
    GetPrivilegedAuthenticationIntent("fido.getPrivilegedAuthenticationIntent"),
    GetAuthenticatorIntent("fido.getAuthenticatorIntent");

    public String tag;

    FidoScene(String t) {
        this.tag = t;
    }

    public String getTag() {
        return tag;
    }
}
