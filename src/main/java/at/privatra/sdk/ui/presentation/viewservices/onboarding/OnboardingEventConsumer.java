/*
 * Reacts to each payment view event by asking the callback's implementation to intercept
 * onboarding.
 */
package at.privatra.sdk.ui.presentation.viewservices.onboarding;

import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEvent;

import io.reactivex.functions.Consumer;

final class OnboardingEventConsumer implements Consumer<BCUiPaymentViewEvent> {
    final ContinueOnboardingCallback callback;

    OnboardingEventConsumer(ContinueOnboardingCallback continueOnboardingCallback) {
        this.callback = continueOnboardingCallback;
    }

    public final void accept(BCUiPaymentViewEvent event) {
        // The event's content is ignored; both arguments are passed as null.
        this.callback.getImpl().interceptOnboarding(null, null);
    }
}
