package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A navigation request for the PIN screen.
 *
 * @param changePin `true`if the PIN should be changed, `false`otherwise.
 * @param useBiometrics `true`if the biometric API should be used, `false`otherwise
 */
class PinNavigationRequest(val changePin: Boolean = false, val useBiometrics: Boolean = false) : NavigationRequest()
