/*
 * Checked exception that carries a message together with an underlying cause.
 */
package at.privatra.sdk.token;

class TokenSdkException extends Exception {

    public TokenSdkException(String errorMessage, Throwable error) {
        super(errorMessage, error);
    }
}
