/*
 * Declares the user's sound, vibration, PIN handling and biometrics preferences, with PIN
 * verification as a read-only flag.
 */
package at.privatra.sdk.ui.business.user

import at.privatra.sdk.ui.business.notification.BCUiPinHandlingMode

interface UserRepository {
    var canPlaySound: Boolean
    var canVibrate: Boolean
    var pinHandlingMode: BCUiPinHandlingMode
    val pinVerificationEnabled: Boolean
    var useBiometrics: Boolean
}
