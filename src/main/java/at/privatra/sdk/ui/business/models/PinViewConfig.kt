package at.privatra.sdk.ui.business.models

/**
 * Configuration model holding values for pin view.
 *
 */
data class PinViewConfig(
    val pinLength: PinLength,
    val useBiometrics: Boolean,
    val numberOfMaxUnlockAttempts: Int
)
