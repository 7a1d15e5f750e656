/*
 * Posts two events on each call: the onboarding view event, then the onboarding-started tracking
 * event.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnOnboardingStarted
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding

internal class OnboardingStartAction(
    private val viewModel: CardCellViewModel
) : () -> Unit {

    override fun invoke() {
        // The view event goes out before the tracking event, and no card id is needed.
        viewModel.notificationRepository.post(BCUiCardViewEventOnOnboarding())
        viewModel.notificationRepository.post(BCUiTrackingEventOnOnboardingStarted)
    }
}
