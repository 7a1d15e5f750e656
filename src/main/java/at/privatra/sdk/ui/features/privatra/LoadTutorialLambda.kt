/*
 * Requests the tutorial while a progress indicator is visible. If the tutorial has pages it raises
 * a navigation request for it; otherwise it opens the payment view. Every failure path ends in the
 * payment view.
 */
package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.ui.presentation.viewservices.navigation.TutorialNavigationRequest
import at.privatra.sdk.ui.utils.coroutines.runWithProgress
import kotlinx.coroutines.CoroutineScope

internal class LoadTutorialLambda(
    private val scope: CoroutineScope,
    private val viewModel: BCUiPrivatraViewModel,
) {
    suspend operator fun invoke() {
        val tutorial = try {
            viewModel.progressService?.getProgressVisible()?.accept(true)
            // Errors inside the request and around runWithProgress both become null, and the
            // finally block always hides the indicator again.
            runWithProgress(scope, null, 3000L) {
                try {
                    viewModel.settingsRepository.requestTutorial()
                } catch (_: Exception) {
                    null
                }
            }
        } catch (_: Exception) {
            null
        } finally {
            viewModel.progressService?.getProgressVisible()?.accept(false)
        }

        // A null tutorial, or one whose pages are null or empty, goes to payment.
        if (tutorial != null && !tutorial.pages.isNullOrEmpty()) {
            viewModel.navigationRequestImpl.raise(TutorialNavigationRequest(tutorial = tutorial))
        } else {
            viewModel.toPaymentView()
        }
    }
}
