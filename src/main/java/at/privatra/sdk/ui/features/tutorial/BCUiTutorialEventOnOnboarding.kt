/*
 * Single-instance event posted for the onboarding action, just before the skip event.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiTutorialEventOnOnboarding : BCUiTutorialEvent(BCUiEventType.ALL)
