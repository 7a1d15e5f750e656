package at.privatra.sdk.token.libraries.org.spongycastle.operator;

import org.bouncycastle.operator.OperatorCreationException;

/**
 * Spongycastle's OperatorCreationException, over BouncyCastle.
 */
public class Lib__OperatorCreationException extends OperatorCreationException {
    public Lib__OperatorCreationException(String msg, Throwable cause) {
        // The original BouncyCastle exception is kept as the cause, so its stack trace is still
        // available.
        super(msg, cause);
    }
}
