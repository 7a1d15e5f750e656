package at.privatra.sdk.token;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

/**
 * Wraps one AndroidKeyStore key entry under a fixed alias. Every method reloads the key store, so
 * each call sees its current state.
 */
class BCTokenSecureKeyStore
{
    private final String alias;
    private boolean      ecKey;
    private Context      context;

    /**
     * Initializes the key store.
     *
     * @throws BCTokenSdkException if the key pair cannot be initialized.
     */
    protected BCTokenSecureKeyStore (Context i_Context, String i_Alias, boolean i_EcKey)
    throws BCTokenSdkException
    {
        this.context = i_Context;
        this.alias = i_Alias;
        // An existing key is kept and a new pair is generated only if the alias is missing. The
        // ecKey field therefore stays false for a key found already present.
        initKeyPair(i_Context, i_Alias, false, i_EcKey);
    }

    /**
     * Initializes the key pair, which is used for the HTTPS connection.
     *
     * @throws BCTokenSdkException if the key pair cannot be generated.
     */
    private void initKeyPair(Context i_Context, String i_Alias, boolean i_Delete, boolean i_EcKey)
    throws BCTokenSdkException
    {
        try
        {
            // i_Delete forces regeneration. The old entry is removed first so that the new pair
            // replaces it.
            if (i_Delete || !hasKey(i_Alias))
            {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                ks.load(null);
                ks.deleteEntry(i_Alias);

                // Generates under this.alias while the check below uses i_Alias, so the two must
                // be the same.
                generateKeyPair(i_Context, i_EcKey);

                if (!BCTokenSecureKeyStore.hasKey(i_Alias))
                {
                    throw new BCTokenSdkException("Token SDK: Failed to generate new key pair.");
                }

                this.ecKey = i_EcKey;

                BCLog.d("BCTokenSecureKeyStore", "Token SDK: Generated new key pair.");
            }
        }
        catch (Exception e)
        {
            // Every failure, including the one thrown just above, is rewrapped with this message
            // and the original kept as the cause.
            throw new BCTokenSdkException("Token SDK: Failed to initialize key store.", e);
        }
    }

    /**
     * Gets the public key.
     *
     * @return the public key.
     *
     * @throws BCTokenSdkException if the public key doesn't exist and cannot regenerated or loaded.
     */
    protected PublicKey getPublicKey2()
    throws BCTokenSdkException
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Certificate cert = ks.getCertificate(alias);

            // A missing certificate means the entry is gone. It is regenerated with the same key
            // type before the public key is returned.
            if (cert == null)
            {
                initKeyPair(context, alias, true, this.ecKey);
                return ks.getCertificate(alias).getPublicKey();
            }

            return cert.getPublicKey();
        }
        catch (Exception e)
        {
            throw new BCTokenSdkException("Token SDK: Failed to get public key.", e);
        }
    }

    /**
     * Checks if the key in the AndroidKeyStore is of the new EC key type.
     *
     * @return true if the key is of type EC.
     */
    protected boolean isEcKey()
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            X509Certificate xCert = (X509Certificate) ks.getCertificate(alias);
            // Goes by the certificate's signature algorithm. For example, "SHA256withECDSA"
            // contains "EC" and "SHA256withRSA" does not.
            return xCert.getSigAlgName().contains("EC");
        }
        catch (Exception e)
        {
            // Also reached when no entry exists (null cast). The field is true only if this
            // instance generated an EC key.
            return ecKey;
        }
    }

    /**
     * Checks if the key is available.
     *
     * @return true if the key is available and false otherwise.
     */
    protected static boolean hasKey(String i_Alias)
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            return ks.containsAlias(i_Alias);
        }
        catch (Exception e)
        {
            // Any key store failure counts as absent, and that leads initKeyPair to regenerate the
            // key.
            return false;
        }
    }

    /**
     * Generates the key pair required for the HTTPS connection.
     * @throws NoSuchProviderException if there is no support for AndroidKeyStore.
     * @throws NoSuchAlgorithmException if there is no RSA algorithm.
     * @throws InvalidAlgorithmParameterException if the parameters for the generation are wrong.
     */
    private void generateKeyPair(Context i_Context, boolean i_EcKey)
    throws NoSuchProviderException,
           NoSuchAlgorithmException,
           InvalidAlgorithmParameterException,
           InvalidKeyException,
           SignatureException
    {
        KeyPairGenerator kpGenerator =
                KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");

        Calendar begin = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        // The self-signed certificate is valid for 30 years from now.
        end.add(Calendar.YEAR, 30);

        // An EC key is 256 bits and an RSA key 2048 bits. The serial comes from the alias hash, so
        // the same alias always gets the same serial.
        kpGenerator.initialize(new KeyPairGeneratorSpec.Builder(i_Context)
                        .setAlias(alias)
                        .setKeyType(i_EcKey ? "EC" : "RSA")
                        .setKeySize(i_EcKey ? 256 : 2048)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                        .setStartDate(begin.getTime())
                        .setEndDate(end.getTime())
                        .build());

        kpGenerator.generateKeyPair();
    }

    /**
     * Gets the private key for the HTTPS connection.
     *
     * @return the private key.
     *
     * @throws BCTokenSdkException if the private key cannot be loaded.
     */
    protected PrivateKey getPrivateKey()
    throws BCTokenSdkException
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            // No password is passed. The result is null, not an exception, when the alias is
            // absent.
            return (PrivateKey) ks.getKey(alias, null);
        }
        catch (Exception e)
        {
            throw new BCTokenSdkException("Token SDK: Failed to get private key.", e);
        }
    }

    /**
     * Sets a new client certificate.
     *
     * @throws BCTokenSdkException if the client certificate cannot be generated or set.
     */
    protected void setClientCertificate(String i_Alias, String i_CertificatePem)
    throws BCTokenSdkException
    {
        try
        {
            // The PEM text is parsed as UTF-8 bytes.
            ByteArrayInputStream bis = new ByteArrayInputStream(i_CertificatePem.getBytes(StandardCharsets.UTF_8));

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bis);

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // This is stored under its own alias, separate from the key alias, and replaces any
            // entry of the same name.
            keyStore.setCertificateEntry(i_Alias, cert);

            BCLog.d("BCTokenSecureKeyStore", "Token SDK: Set new client certificate.");
        }
        catch (Exception e)
        {
            throw new BCTokenSdkException("Token SDK: Failed to set client certificate.", e);
        }
    }

    /**
     * Stores the server certificates used to validate the connection.
     *
     * @param i_Alias
     * @param i_ServerCertPem new server certificate
     * @param i_OldServerCertPem old server certificate (this can be null)
     * @throws BCTokenSdkException if the server certificates cannot be generated or set.
     */
    protected void setServerCertificates(String i_Alias, InputStream i_ServerCertPem, InputStream i_OldServerCertPem)
    throws BCTokenSdkException
    {
        try
        {
            Certificate oldServerCert;
            Certificate serverCert;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Both streams are closed whether or not parsing succeeds. The old one is closed only
            // if it was given.
            try
            {
                serverCert = cf.generateCertificate(i_ServerCertPem);

                BCLog.d("BCTokenSecureKeyStore", "Token SDK: " + i_Alias + "=" + ((X509Certificate)serverCert).getSubjectDN());

                if (i_OldServerCertPem != null)
                {
                    oldServerCert = cf.generateCertificate(i_OldServerCertPem);
                    BCLog.d("BCTokenSecureKeyStore", "Token SDK: " + i_Alias + "-Old=" + ((X509Certificate)oldServerCert).getSubjectDN());
                }
                else
                {
                    oldServerCert = null;
                }
            }
            finally
            {
                i_ServerCertPem.close();
                if (i_OldServerCertPem != null)
                {
                    i_OldServerCertPem.close();
                }
            }

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Nothing is written until both certificates have parsed, so a bad input leaves the
            // stored entries unchanged.
            keyStore.setCertificateEntry(i_Alias, serverCert);

            if (oldServerCert != null)
            {
                // The previous certificate goes under the alias plus "-Old". Without one, an
                // existing "-Old" entry is left as it is.
                keyStore.setCertificateEntry(i_Alias + "-Old", oldServerCert);
            }

            BCLog.d("BCTokenSecureKeyStore", "Token SDK: Refreshed server certificates.");
        }
        catch (Exception e)
        {
            throw new BCTokenSdkException("Token SDK: Failed to set server certificate.", e);
        }
    }
}
