/*
 * Checked exception that EncryptedPreferences throws for failed crypto setup, locking or writes.
 */
package at.privatra.sdk.token;

class PreferencesException extends Exception {
    public PreferencesException(String message) {
        super(message);
    }

    public PreferencesException(String message, Throwable cause) {
        super(message, cause);
    }
}
