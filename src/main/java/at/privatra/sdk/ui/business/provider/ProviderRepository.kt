/*
 * Declares a registry of twelve provider slots, one per provider type. Each slot is a nullable
 * var, so callers can assign, replace or clear a provider at any time. Code that reads a slot has
 * to handle null when nothing has been assigned.
 */
package at.privatra.sdk.ui.business.provider

import at.privatra.sdk.ui.features.provider.BCUiBluetoothProvider
import at.privatra.sdk.ui.features.provider.BCUiCameraProvider
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiContextProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomImageProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.ui.features.provider.BCUiCustomTextProvider
import at.privatra.sdk.ui.features.provider.BCUiExtendedCustomTextProvider
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.features.provider.BCUiLocationProvider
import at.privatra.sdk.ui.features.provider.BCUiSettingsProvider

interface ProviderRepository {
  /**
   * Every slot in this interface is nullable, so the type system makes each reader check for a
   * missing provider before using it.
   */
  var cardProvider: BCUiCardProvider?
  var locationProvider: BCUiLocationProvider?
  var cameraProvider: BCUiCameraProvider?
  var settingsProvider: BCUiSettingsProvider?
  var loadingViewProvider: BCUiLoadingViewProvider?
  var bluetoothProvider: BCUiBluetoothProvider?
  var contextProvider: BCUiContextProvider?
  var customLayoutProvider: BCUiCustomLayoutProvider?
  var customOnboardingProvider: BCUiCustomOnboardingProvider?
  var customImageProvider: BCUiCustomImageProvider?
  var customTextProvider: BCUiCustomTextProvider?
  var extendedCustomTextProvider: BCUiExtendedCustomTextProvider?
}
