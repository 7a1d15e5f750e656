/*
 * Stores the provider slots as plain in-memory fields that start as null. Each slot keeps whatever
 * was last assigned until it is reassigned. Assigning null clears a slot, and no check is made on
 * what is stored.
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
import at.privatra.sdk.ui.injection.KoinComponent

/**
 * Each instance holds its own separate slots. A provider assigned through one instance is only
 * visible to code that reaches that same instance.
 */
internal class ProviderRepositoryImpl: ProviderRepository, KoinComponent {
  /**
   * Every slot starts as null. Reading a provider before anything is assigned gives null, not a
   * default implementation.
   */
  override var cardProvider: BCUiCardProvider? = null
  override var locationProvider: BCUiLocationProvider? = null
  override var cameraProvider: BCUiCameraProvider? = null
  override var settingsProvider: BCUiSettingsProvider? = null
  override var loadingViewProvider: BCUiLoadingViewProvider? = null
  override var bluetoothProvider: BCUiBluetoothProvider? = null
  override var contextProvider: BCUiContextProvider? = null
  override var customLayoutProvider: BCUiCustomLayoutProvider? = null
  override var customOnboardingProvider: BCUiCustomOnboardingProvider? = null
  override var customImageProvider: BCUiCustomImageProvider? = null
  override var customTextProvider: BCUiCustomTextProvider? = null
  /**
   * This slot is separate from customTextProvider. Assigning one does not fill or replace the
   * other.
   */
  override var extendedCustomTextProvider: BCUiExtendedCustomTextProvider? = null
}
