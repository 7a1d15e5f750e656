package at.privatra.sdk.token.libraries.org.spongycastle.pkcs;

import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * Spongycastle's PKCS10CertificationRequest, over BouncyCastle.
 */
public class Lib__PKCS10CertificationRequest extends PKCS10CertificationRequest {
    public Lib__PKCS10CertificationRequest(CertificationRequest certificationRequest) {
        // Wraps an already built ASN.1 request as it stands. Nothing is signed or changed here.
        super(certificationRequest);
    }
}
