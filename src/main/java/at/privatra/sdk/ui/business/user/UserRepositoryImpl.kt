/*
 * Stores each user preference in the given SharedPreferences under its own key and reads it back
 * with a default when absent. Writes use apply, so the new value is readable at once while the
 * disk write happens in the background. Sound and vibration default to true, biometrics to false.
 */
package at.privatra.sdk.ui.business.user

import android.content.SharedPreferences

import at.privatra.sdk.ui.business.notification.BCUiPinHandlingMode

internal class UserRepositoryImpl(private val sharedPreferences: SharedPreferences) : UserRepository {

    override var canPlaySound: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_CAN_PLAY_SOUND, true)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_CAN_PLAY_SOUND, value).apply()
        }

    override var canVibrate: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_CAN_VIBRATE, true)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_CAN_VIBRATE, value).apply()
        }

    /**
     * The mode is stored as its enum ordinal, so reordering the enum constants changes what stored
     * values mean. A missing key reads as -1, getOrNull returns null for it or any out-of-range
     * ordinal, and DEFAULT is used.
     */
    override var pinHandlingMode: BCUiPinHandlingMode
        get() = sharedPreferences.getInt(PREFERENCE_PIN_HANDLING_MODE, -1)
            .run { BCUiPinHandlingMode.values().getOrNull(this) ?: BCUiPinHandlingMode.DEFAULT }
        set(value) {
            sharedPreferences.edit().putInt(PREFERENCE_PIN_HANDLING_MODE, value.ordinal).apply()
        }

    // Verification is enabled only for the first pin handling mode
    override val pinVerificationEnabled: Boolean get() = (pinHandlingMode.ordinal == 0)

    override var useBiometrics: Boolean
        get() = sharedPreferences.getBoolean(PREFERENCE_USE_BIOMETRICS, false)
        set(value) {
            sharedPreferences.edit().putBoolean(PREFERENCE_USE_BIOMETRICS, value).apply()
        }

    /**
     * These strings are the stored keys, and renaming one makes earlier saved values unreadable.
     */
    companion object {
        private const val PREFERENCE_USE_BIOMETRICS = "useBiometrics"
        private const val PREFERENCE_CAN_PLAY_SOUND = "canPlaySound"
        private const val PREFERENCE_CAN_VIBRATE = "canVibrate"
        private const val PREFERENCE_PIN_HANDLING_MODE = "pinHandlingMode"
    }
}
