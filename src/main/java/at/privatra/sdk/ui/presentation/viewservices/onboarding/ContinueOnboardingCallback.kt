/*
 * Callback handed to a custom onboarding interceptor: invoking it clears the forced progress
 * indicator and resumes onboarding with the stored title and url.
 */
package at.privatra.sdk.ui.presentation.viewservices.onboarding

/**
 * Custom onboarding integration callback
 */
internal class ContinueOnboardingCallback(
    val impl: OnboardingServiceImpl,
    private val title: String?,
    private val url: String?
) : (Boolean) -> Unit {
    override fun invoke(isInitial: Boolean) {
        impl.progressService.forceProgress(false)
        impl.continueAfterOnboardingInterceptor(isInitial, title, url)
    }
}
