/*
 * Internal-only payment view event, posted once the payment view model has finished its setup.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal object BCUiPaymentViewEventPaymentOnboardingReady : BCUiPaymentViewEvent(BCUiEventType.INTERNAL)
