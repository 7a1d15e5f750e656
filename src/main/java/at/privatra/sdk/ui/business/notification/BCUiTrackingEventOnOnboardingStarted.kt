package at.privatra.sdk.ui.business.notification

/**
 * Notifies that onboarding has started
 *
 */
@Suppress("ObjectPropertyName")
object BCUiTrackingEventOnOnboardingStarted : BCUiTrackingEvent(eventType = BCUiEventType.ALL)
