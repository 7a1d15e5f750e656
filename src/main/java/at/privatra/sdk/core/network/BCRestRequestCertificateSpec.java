/*
 * Pairs the two key store aliases that identify a client certificate and its private key.
 * BCRestSSLSocketFactory looks up the certificate by the first alias and the private key by the
 * second in the AndroidKeyStore.
 */
package at.privatra.sdk.core.network;

public class BCRestRequestCertificateSpec {
    private String clientCertificateAlias;
    private String clientCertificatePrivateKeyAlias;

    public BCRestRequestCertificateSpec(String clientCertificateAlias, String clientCertificatePrivateKeyAlias) {
        this.clientCertificateAlias = clientCertificateAlias;
        this.clientCertificatePrivateKeyAlias = clientCertificatePrivateKeyAlias;
    }

    public String getClientCertificateAlias() {
        return clientCertificateAlias;
    }

    public String getClientCertificatePrivateKeyAlias() {
        return clientCertificatePrivateKeyAlias;
    }
}
