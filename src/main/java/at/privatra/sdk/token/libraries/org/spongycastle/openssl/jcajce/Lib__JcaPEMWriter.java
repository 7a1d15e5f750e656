package at.privatra.sdk.token.libraries.org.spongycastle.openssl.jcajce;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

import java.io.Writer;

/**
 * Spongycastle's JcaPEMWriter, over BouncyCastle.
 */
public class Lib__JcaPEMWriter extends JcaPEMWriter {
    public Lib__JcaPEMWriter(Writer out) {
        // Closing this writer also closes out, since the writer wraps it.
        super(out);
    }
}
