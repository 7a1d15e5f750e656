/*
 * Builds the TLS pieces for REST calls: socket factories, an SSLContext and the system trust
 * manager. When a certificate spec is given, createKeyManagers loads the certificate and private
 * key from the AndroidKeyStore by alias and wraps them in a key manager that offers only that one
 * client identity. Without a spec, the key managers are null. Trust always comes from the default
 * trust store; no custom trust managers are passed in.
 */
package at.privatra.sdk.core.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

public class BCRestSSLSocketFactory {
    private KeyManager[] createKeyManagers(final BCRestRequestCertificateSpec certificateSpec) throws
            NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException, IOException,
            CertificateException {
        // A null spec gives null key managers, so the connection presents no client certificate.
        if (certificateSpec == null) {
            NetworkLogger.debug("BCRestSSLSocketFactory", "No client certificate set.");
            return null;
        }

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded, here with a null parameter, before entries can be
        // read from it.
        keyStore.load(null);

        final X509Certificate certificate = (X509Certificate) keyStore.getCertificate(certificateSpec.getClientCertificateAlias());
        // The key is read with a null password; the cast and the certificate cast above fail if an
        // alias names a different kind of entry.
        final PrivateKey privateKey = (PrivateKey) keyStore.getKey(certificateSpec.getClientCertificatePrivateKeyAlias(), null);

        // The anonymous key manager captures the spec, certificate and key, and always offers the
        // same single identity.
        KeyManager keyManager = new X509ExtendedKeyManager() {

            @Override
            public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
                // The key types, issuers and socket are ignored; the certificate alias is returned
                // whatever the server asks for.
                return certificateSpec.getClientCertificateAlias();
            }

            @Override
            public X509Certificate[] getCertificateChain(String alias) {
                return new X509Certificate[]{certificate};
            }

            @Override
            public String[] getClientAliases(String s, Principal[] principals) {
                return new String[]{certificateSpec.getClientCertificateAlias()};
            }

            @Override
            public PrivateKey getPrivateKey(String alias) {
                // The key is served under the certificate alias, not under the private key alias
                // it was loaded with; any other alias yields null.
                if (alias.compareTo(certificateSpec.getClientCertificateAlias()) == 0) {
                    return privateKey;
                } else {
                    NetworkLogger.error("ContentValues", "Failed to load private key with alias " + alias);
                    return null;
                }
            }

            @Override
            public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
                // This manager serves only the client side, so both server-side lookups return
                // null.
                return null;
            }

            @Override
            public String[] getServerAliases(String s, Principal[] principals) {
                return null;
            }
        };

        NetworkLogger.debug("BCRestSSLSocketFactory", "Loaded client certificate.");
        return new KeyManager[]{keyManager};
    }

    /**
     * Return {@link SSLSocketFactory} without a client certificate.
     */
    public SSLSocketFactory getDefaultSSLSocketFactory()
        throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException {
        // Passes null key managers, trust managers and random source to TlsSocketFactory.
        return new TlsSocketFactory(null, null, null);
    }

    /**
     * Return {@link SSLContext} used to establish SSL connections.
     */
    public SSLContext getSSLContext(BCRestRequestCertificateSpec certificateSpec)
            throws CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, IOException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        KeyManager[] keyManagers = createKeyManagers(certificateSpec);

        // Null trust managers and a null random source make SSLContext.init use the installed
        // defaults.
        sslContext.init(keyManagers, null, null);

        return sslContext;
    }

    /**
     * Return {@link SSLSocketFactory}.
     */
    public SSLSocketFactory getSSLSocketFactory(BCRestRequestCertificateSpec certificateSpec)
        throws CertificateException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyManagementException, KeyStoreException, IOException {
        KeyManager[] keyManagers = createKeyManagers(certificateSpec);
        // Key managers are null when the spec is null, which makes this the same as the default
        // factory.
        return new TlsSocketFactory(keyManagers, null, null);
    }

    /**
     * Return {@link X509TrustManager} that will be used to negotiate trust.
     */
    public X509TrustManager getTrustManager() throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        // Create a TrustManager that trusts the CAs in the system default KeyStore
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initialises the factory with the system default trust store.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        if (trustManagers != null && trustManagers.length > 0) {
            // Only the first trust manager is used, cast to X509TrustManager; null is returned
            // when the factory gives none.
            return (X509TrustManager) trustManagers[0];
        }
        return null;
    }

}
