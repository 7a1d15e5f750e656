/*
 * Runs in the background to move the HTTPS client identity to an EC key when the current key is
 * not EC. It creates an EC key under a fixed alias and stores the server CA certificates. It then
 * asks the server to rotate the key using a CSR and fetches the signed certificate. If a
 * certificate comes back, it installs it and switches the manager's key store, REST client and
 * WebSocket over to the new aliases. If any step throws, the new EC key entry is deleted and the
 * old key stays in use. In every case the manager is then told that the migration has finished.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.core.BCBackgroundTask;

import java.security.KeyStore;

class CertificateMigrationTask extends BCBackgroundTask<Void, Void, Void> {
    final TokenManagerImpl manager;

    CertificateMigrationTask(TokenManagerImpl tokenManagerImpl) {
        this.manager = tokenManagerImpl;
    }

    @Override
    protected Void handleBackground(Void[] params) throws Exception {
        // isEcKey checks whether the signature algorithm name of the current certificate contains
        // "EC". If it does, the work is skipped and the task goes straight to the finish
        // notification.
        if (!this.manager.httpsStore.isEcKey()) {
            try {
                // The constructor generates a key only if the alias does not exist yet. true asks
                // for an EC key.
                BCTokenSecureKeyStore store = new BCTokenSecureKeyStore(this.manager.context, "at.privatra.sdk.token.BC_TOKEN_HTTPS_EC", true);
                store.setServerCertificates("at.privatra.sdk.token.BC_TOKEN_CA",
                        TokenManagerImpl.getServerCertificate(this.manager),
                        TokenManagerImpl.getOldServerCertificate(this.manager));
                this.manager.tokenStore.setRotationInProgress(false);
                // The cert UUID returned by the rotation request is used both to fetch the
                // certificate and as the stored key reference.
                String keyReference = this.manager.api.rotateKey(
                        this.manager.tokenStore.getKeyId(),
                        CsrGenerator.createCsr(store)).getCertUuid();
                BCTokenCertificate certificate = this.manager.api.getCertificate(
                        this.manager.tokenStore.getKeyId(),
                        keyReference);
                // If the certificate is missing, nothing is switched and no exception is thrown.
                // The old store stays active, and the EC key stays in the key store.
                if (certificate.getCert() != null) {
                    store.setClientCertificate("at.privatra.sdk.token.BC_TOKEN_X-SIGNED", certificate.getCert());
                    this.manager.tokenStore.setKeyReference(keyReference);
                    this.manager.httpsStore = store;
                    this.manager.api.setCertificateSpec("at.privatra.sdk.token.BC_TOKEN_X-SIGNED",
                            "at.privatra.sdk.token.BC_TOKEN_HTTPS_EC");
                    this.manager.webSocketManager.setClientCertificateSpec("at.privatra.sdk.token.BC_TOKEN_X-SIGNED",
                            "at.privatra.sdk.token.BC_TOKEN_HTTPS_EC");
                    // Drops the current socket connection, which was set up with the old client
                    // certificate.
                    this.manager.webSocketManager.disconnect(true);
                    BCLog.d("BCTokenManager", "Certificate successfully migrated.");
                }
            } catch (Exception e) {
                try {
                    KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                    ks.load(null);
                    // Removing the half-made EC entry means the next run of the constructor
                    // generates a new key instead of reusing it.
                    ks.deleteEntry("at.privatra.sdk.token.BC_TOKEN_HTTPS_EC");
                } catch (Exception e2) {
                }
                BCLog.e("BCTokenManager", "Failed to migrate certificate.");
            }
        }
        // Reached after a successful migration, a failed one and a skipped one alike.
        TokenManagerImpl.notifyMigrationFinished(this.manager);
        return null;
    }


    @Override
    protected void handleResult(Void result) {
    }


    @Override
    protected void handleError(Exception e) {
        BCLog.e("BCTokenManager", e.getMessage());
    }
}
