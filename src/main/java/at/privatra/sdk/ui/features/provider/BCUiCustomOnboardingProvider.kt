package at.privatra.sdk.ui.features.provider

import java.io.Serializable

/**
 * Provider for handling the merchant onboarding
 */
interface BCUiCustomOnboardingProvider : Serializable {

    /**
     * Additional params to be added to the onboarding url
     *
     * @throws BCInvalidUrlQueryError: Thrown if the string is not a valid url query of the form: key1=value1&key2=value2&k...
     *
     */
    val customOnboardingUrlParam: String?

    /**
    * Provide a callback function that is called before showing the onboarding.
    * If no function is implemented the onboarding is shown without restrictions.
    *
    * Use this method to implement custom onboarding rules like country restrictions or age checks.
    * If the completed callback is called with true the onboarding is shown, if it is called with false an error dialog is shown and the SDK is finished.
    */
    fun getCustomOnboardingInterceptor(isInitialSetup: Boolean, completed: ((Boolean) -> Unit)) {
        // The default lets onboarding proceed every time and ignores isInitialSetup. Overrides
        // decide by calling completed; false shows an error dialog and finishes the SDK.
        completed(true)
    }
}
