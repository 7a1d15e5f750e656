package at.privatra.sdk.ui.business.notification

/**
 * Notifies that onboarding was completed with success
 *
 * @property contractId Contract related to confirmation message
 */
class BCUiTrackingEventOnOnboardingCompleted(val contractId: String?) : BCUiTrackingEvent(eventType = BCUiEventType.ALL)
