package at.privatra.sdk.token.libraries.org.spongycastle.util.io.pem;

import org.bouncycastle.util.io.pem.PemObject;

/**
 * Spongycastle's PemObject, over BouncyCastle.
 */
public class Lib__PemObject extends PemObject {
    public Lib__PemObject(String type, byte[] content) {
        // type becomes the PEM BEGIN and END label, and content is written as Base64 between them.
        super(type, content);
    }
}
