/*
 * Checked, message-only exception signalling a malformed JWT or JWT part.
 */
package at.privatra.sdk.token;

class JwtFormatException extends Exception {

    public JwtFormatException(String errorMessage) {
        super(errorMessage);
    }
}
