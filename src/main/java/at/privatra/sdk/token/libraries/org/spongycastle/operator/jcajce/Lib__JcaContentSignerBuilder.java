package at.privatra.sdk.token.libraries.org.spongycastle.operator.jcajce;

import at.privatra.sdk.token.libraries.org.spongycastle.operator.Lib__OperatorCreationException;

import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.security.PrivateKey;

/**
 * Spongycastle's JcaContentSignerBuilder, over BouncyCastle. It signs through the default JCA
 * providers, so that a key of the AndroidKeyStore can sign.
 */
public class Lib__JcaContentSignerBuilder extends JcaContentSignerBuilder {
    public Lib__JcaContentSignerBuilder(String signatureAlgorithm) {
        super(signatureAlgorithm);
    }

    @Override
    public ContentSigner build(PrivateKey privateKey) throws Lib__OperatorCreationException {
        try {
            // No provider is named, so the default JCA provider selection picks the one that
            // accepts the key.
            return super.build(privateKey);
        } catch (OperatorCreationException e) {
            // Rethrown with the same message and the original as cause.
            throw new Lib__OperatorCreationException(e.getMessage(), e);
        }
    }
}
