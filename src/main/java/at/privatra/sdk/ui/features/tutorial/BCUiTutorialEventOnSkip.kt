/*
 * Single-instance event posted by every skip call in the tutorial view model.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.ui.business.notification.BCUiEventType

object BCUiTutorialEventOnSkip : BCUiTutorialEvent(BCUiEventType.ALL)
