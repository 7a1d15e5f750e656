/*
 * Singleton posted by the view model when bluetoothPressed fires; it carries no data.
 */
package at.privatra.sdk.ui.features.scan

import at.privatra.sdk.ui.business.notification.BCUiEventType

internal object BCUiScanViewEventOnBluetoothButton : BCUiScanViewEvent(BCUiEventType.ALL)
