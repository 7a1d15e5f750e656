/*
 * Card state holding the URL used to continue onboarding.
 */
package at.privatra.sdk.ui.business.models

internal data class CardStateOnboarding(
    val continueOnboardingUrl: String,
) : CardState()
