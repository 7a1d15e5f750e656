/*
 * Carries an error type; the view model posts it with BCUiCameraPermissionError whenever
 * permission turns false.
 */
package at.privatra.sdk.ui.features.scan

import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.BCUiEventType

internal class BCUiScanViewEventOnError(val errorType: BCUiError) :
    BCUiScanViewEvent(BCUiEventType.ALL)
