package at.privatra.sdk.token.libraries.org.spongycastle.pkcs;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;

/**
 * Spongycastle's PKCS10CertificationRequestBuilder, over BouncyCastle.
 */
public class Lib__PKCS10CertificationRequestBuilder extends PKCS10CertificationRequestBuilder {
    public Lib__PKCS10CertificationRequestBuilder(X500Name subject, SubjectPublicKeyInfo publicKeyInfo) {
        super(subject, publicKeyInfo);
    }

    @Override
    public Lib__PKCS10CertificationRequest build(ContentSigner signer) {
        // The parent builds and signs the request. Its ASN.1 structure is rewrapped only to return
        // the Lib__ type, with the same content and signature.
        return new Lib__PKCS10CertificationRequest(super.build(signer).toASN1Structure());
    }
}
