/*
 * Builds a PKCS#10 certificate signing request for the key pair held by a BCTokenSecureKeyStore
 * and returns it as PEM text. A random 64-character subject name is made first, then replaced by
 * the subject of the certificate stored under a fixed Android key store alias when that can be
 * read. The request is signed with the store's private key using ECDSA or RSA, chosen by key type.
 */
package at.privatra.sdk.token;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;

import java.io.IOException;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Random;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

class CsrGenerator {

    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456879@$%^&*()!{}[]"
                    .toCharArray();

    public static String createCsr(BCTokenSecureKeyStore keyStore)
            throws BCTokenSdkException, OperatorCreationException, IOException {
        // Generate name and credential from UUID
        String randomUuid = UUID.randomUUID().toString();
        // A UUID string is 36 characters, so 64 - (36 + 3) = 25 random characters, making "CN="
        // plus the value exactly 64 characters.
        int pwRandomCharAmount = 64 - (randomUuid.length() + 3);
        SecureRandom secureRandom = new SecureRandom();
        Random pwRandom = new Random();
        char[] pw = new char[pwRandomCharAmount];
        for (int ii = 0; ii < pwRandomCharAmount; ++ii) {
            // Reseed every 10 characters
            if ((ii % 10) == 0) {
                // With 25 characters the seed is set at indexes 0, 10 and 20, so three
                // SecureRandom values drive the whole name.
                pwRandom.setSeed(secureRandom.nextLong());
            }
            pw[ii] = alphabet[pwRandom.nextInt(alphabet.length)];
        }
        //use generated credential
        String credential = "CN=" + new String(pw)
                + randomUuid;

        X500Principal x500Principal = new X500Principal(credential);

        // Prefer the subject of the stored certificate, keep the generated name if it can't be read
        try {
            try {
                KeyStore androidKeyStore = KeyStore.getInstance("AndroidKeyStore");
                androidKeyStore.load(null);
                // If the alias holds no certificate, the null result throws here, and the outer
                // catch leaves the generated name in place.
                x500Principal = (X500Principal) ((X509Certificate) androidKeyStore
                        .getCertificate("at.privatra.sdk.token.BC_TOKEN_X-SIGNED")).getSubjectDN();
            } catch (Exception e) {
                throw new BCTokenSdkException("Token SDK: Failed to get subject DN.", e);
            }
        } catch (Exception e) {}

        // Sign public key
        PKCS10CertificationRequestBuilder p10Builder
                = new JcaPKCS10CertificationRequestBuilder(
                x500Principal,
                keyStore.getPublicKey2());
        String signatureAlgorithm
                = keyStore.isEcKey() ? "SHA256withECDSA" : "SHA256withRSA";
        JcaContentSignerBuilder csBuilder
                = new JcaContentSignerBuilder(signatureAlgorithm);
        // The request carries the public key from getPublicKey2 and is signed with the store's
        // private key.
        PKCS10CertificationRequest csr = p10Builder.build(csBuilder.build(keyStore.getPrivateKey()));

        // Create pem file content
        PemObject pemObject = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());
        StringWriter stringWriter = new StringWriter();
        JcaPEMWriter pemWriter = new JcaPEMWriter(stringWriter);
        pemWriter.writeObject(pemObject);
        // Closing the PEM writer flushes its buffered output into stringWriter, so the text is
        // complete before it is read.
        pemWriter.close();
        stringWriter.close();

        // log CSR
        String logCertificate = stringWriter.toString();
        BCLog.d("BCTokenHttpsCertificateUtil", "CSR base64: " + logCertificate);

        // The same PEM text that was logged is returned.
        return logCertificate;
    }
}
