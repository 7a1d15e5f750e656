/*
 * Shows the shared progress indicator while it checks whether onboarding should auto-start, posts
 * the onboarding event only when it should, then hides the indicator.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import kotlinx.coroutines.delay

internal class OnboardingCheck(private val viewModel: CardContainerViewModel) {

    suspend fun run() {
        viewModel.progressService.forceProgress(true) // show progress
        delay(100)

        if (viewModel.cardRepository.shouldAutoStartOnboarding()) {
            viewModel.notificationRepository.post(BCUiCardViewEventOnOnboarding())
        }

        viewModel.progressService.forceProgress(false) // hide progress
    }
}
