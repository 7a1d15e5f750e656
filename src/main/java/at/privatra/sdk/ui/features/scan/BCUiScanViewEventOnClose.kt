/*
 * Singleton posted by the view model when cancelPressed fires; it carries no data.
 */
package at.privatra.sdk.ui.features.scan

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal object BCUiScanViewEventOnClose : BCUiScanViewEvent(BCUiEventType.ALL)
