package at.privatra.sdk.token.libraries.org.spongycastle.pkcs.jcajce;

import at.privatra.sdk.token.libraries.org.spongycastle.pkcs.Lib__PKCS10CertificationRequestBuilder;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

/**
 * Spongycastle's JcaPKCS10CertificationRequestBuilder, over BouncyCastle.
 */
public class Lib__JcaPKCS10CertificationRequestBuilder extends Lib__PKCS10CertificationRequestBuilder {
    public Lib__JcaPKCS10CertificationRequestBuilder(X500Principal subject, PublicKey publicKey) {
        // Both values are converted through their DER encodings: the principal into an X.500 name,
        // and the key into X.509 SubjectPublicKeyInfo.
        super(X500Name.getInstance(subject.getEncoded()), SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
    }
}
