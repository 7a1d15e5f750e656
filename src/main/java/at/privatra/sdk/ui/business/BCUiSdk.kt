package at.privatra.sdk.ui.business

import android.app.Application
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.ui.business.notification.BCUiPinHandlingMode
import at.privatra.sdk.ui.business.settings.BCUiConfig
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

/**
 * Public entry point of the UI SDK. Callers outside the module use only the companion functions,
 * because the instance methods are internal abstract. The concrete object comes from
 * BCUiSdkImpl.createInstance in initialize.
 */
abstract class BCUiSdk {

    /**
     * Holds one process-wide instance. Each public setter here forwards one to one to the matching
     * internal abstract method on that instance. A setter called twice simply forwards twice, with
     * no checks or merging at this level.
     */
    companion object {

        /**
         * Reading this lateinit before initialize has assigned it throws
         * UninitializedPropertyAccessException. So every companion setter requires a successful
         * initialize first. It is private, so initialize is the only place that assigns it.
         */
        private lateinit var instance: BCUiSdk

        /**
         * This method must be called first as it creates the BC UI SDK instance.
         *
         * {code}
         * class SampleApplication : Application() {
         *      override fun onCreate() {
         *           super.onCreate()
         *
         *           BCUiSdk.initialize(
         *              this@SampleApplication,
         *             BCUiConfig(urlScheme = "com.pay.example://")
         *           )
         *      }
         * }
         * {code}
         *
         * @param context The context.
         * @param config - the configuration holding all SDK settings.
         */
        @Throws(BCTokenException::class)
        fun initialize(
            context: Application,
            config: BCUiConfig
        ) {
            // If createInstance throws, the assignment never happens. On a first call, instance
            // then stays uninitialized and every setter keeps throwing. On a later call, the
            // earlier instance stays in place. A successful repeat call replaces the instance, so
            // any provider or flag set before it went to the earlier object.
            instance = BCUiSdkImpl.createInstance(
                context, config
            )
        }

        ///////////////////////////////////////////////////////////////////////////////
        // Properties
        ///////////////////////////////////////////////////////////////////////////////

        /**
         * Provider to handle bluetooth permission requests.
         * That means the given {@link BCUiBluetoothProvider} is used every time the SDK needs access to bluetooth.
         *
         * @param bluetoothProvider - The given {@link BCUiBluetoothProvider}.
         */
        fun setBluetoothProvider(bluetoothProvider: BCUiBluetoothProvider) =
            instance.setBluetoothProvider(bluetoothProvider)

        /**
         * Provider to handle methods that work with a device camera.
         * That means the given {@link BCUiCameraProvider} is used every time the SDK needs access to camera.
         *
         * @param cameraProvider - The given {@link BCUiCameraProvider}.
         */
        fun setCameraProvider(cameraProvider: BCUiCameraProvider) =
            instance.setCameraProvider(cameraProvider)

        /**
         * Provider that notifies about interactions with the card and that can be used to set a digital card image.
         * That means the given {@link BCUiCardProvider} is used whenever the SDK opens or creates a card.
         *
         * @param cardProvider - The given {@link BCUiCardProvider}.
         */
        fun setCardProvider(cardProvider: BCUiCardProvider) =
            instance.setCardProvider(cardProvider)

        /**
         * Provider holding objects needed to interact with the host application.
         *
         * @param contextProvider - The given {@link BCUiContextProvider}.
         */
        fun setContextProvider(contextProvider: BCUiContextProvider) =
            instance.setContextProvider(contextProvider)

        /**
         * Provider that handles images for custom icons, backgrounds and app header/footer.
         *
         * @param customImageProvider - The given {@link BCUiCustomImageProvider}.
         */
        fun setCustomImageProvider(customImageProvider: BCUiCustomImageProvider) =
            instance.setCustomImageProvider(customImageProvider)

        /**
         * Provider to get custom {@link View} in parts of the UI SDK.
         * @param customLayoutProvider - The given {@link BCUiCustomLayoutProvider} to set.
         */
        fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider) =
            instance.setCustomLayoutProvider(customLayoutProvider)

        /**
         * Provider which can be used to customize onboarding screens.
         * @param customOnboardingProvider - The given {@link BCUiCustomOnboardingProvider} to set.
         */
        fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider) =
            instance.setCustomOnboardingProvider(customOnboardingProvider)

        /**
         * Provider that provides strings for customized states and messages.
         * @param customTextProvider - The given {@link BCUiCustomTextProvider} to set.
         */
        fun setCustomTextProvider(customTextProvider: BCUiCustomTextProvider) =
            instance.setCustomTextProvider(customTextProvider)

        /**
         * Extended provider that provides strings for cards.
         * @param extendedCustomTextProvider - The given {@link BCUiExtendedCustomTextProvider} to set.
         */
        fun setExtendedCustomTextProvider(extendedCustomTextProvider: BCUiExtendedCustomTextProvider) =
            instance.setExtendedCustomTextProvider(extendedCustomTextProvider)

        /**
         * Provider for a custom loading view.
         *
         * @param loadingViewProvider - The given {@link BCUiLoadingViewProvider} for providing a custom loading view.
         */
        fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider) =
            instance.setLoadingViewProvider(loadingViewProvider)

        /**
         * Provider for a location.
         *
         * @param locationProvider - The given {@link BCUiLocationProvider} for providing a custom location.
         */
        fun setLocationProvider(locationProvider: BCUiLocationProvider) =
            instance.setLocationProvider(locationProvider)

        /**
         * Pin handling mode.
         *
         * @param pinHandlingMode - The given {@link BCUiPinHandlingMode} for the pin handling mode.
         */
        fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode) =
            instance.setPinHandlingMode(pinHandlingMode)

        /**
         * Can the SDK play any sound effects?
         */
        fun setPlaySound(canPlaySound: Boolean) =
            instance.setPlaySound(canPlaySound)

        /**
         * The BC SDK backend host.
         * @param sdkHost The SDK host.
         */
        fun setSdkHost(sdkHost: String) =
            instance.setSdkHost(sdkHost)

        /**
         * Settings provider.
         * @param settingsProvider The given {@link BCUiSettingsProvider}.
         */
        fun setSettingsProvider(settingsProvider: BCUiSettingsProvider) =
            instance.setSettingsProvider(settingsProvider)

        /**
         * URL scheme which is used by the BC SDK for returning to your app.
         * @param urlScheme The url scheme of your app.
         */
        fun setUrlScheme(urlScheme: String?) =
            instance.setUrlScheme(urlScheme)

        /**
         * Use biometrics/fingerprint for authorizing e.g. payments.
         */
        fun setUseBiometrics(useBiometrics: Boolean) =
            instance.setUseBiometrics(useBiometrics)

        /**
         * Can the SDK trigger vibration on devices?
         */
        fun setVibrate(canVibrate: Boolean) =
            instance.setVibrate(canVibrate)
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * See {@link #setBluetoothProvider(BCUiBluetoothProvider)}
     */
    internal abstract fun setBluetoothProvider(bluetoothProvider: BCUiBluetoothProvider)

    /**
     * See {@link #setCameraProvider(BCUiCameraProvider)}
     */
    internal abstract fun setCameraProvider(cameraProvider: BCUiCameraProvider)

    /**
     * See {@link #setCardProvider(BCUiCardProvider)}
     */
    internal abstract fun setCardProvider(cardProvider: BCUiCardProvider)

    /**
     * See {@link #setContextProvider(BCUiContextProvider)}
     */
    internal abstract fun setContextProvider(contextProvider: BCUiContextProvider)

    /**
     * See {@link #setCustomImageProvider(BCUiCustomImageProvider)}
     */
    internal abstract fun setCustomImageProvider(customImageProvider: BCUiCustomImageProvider)

    /**
     * See {@link #setCustomLayoutProvider(BCUiCustomLayoutProvider)}
     */
    internal abstract fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider)

    /**
     * See {@link #setCustomOnboardingProvider(BCUiCustomOnboardingProvider)}
     */
    internal abstract fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider)

    /**
     * See {@link #setCustomTextProvider(BCUiCustomTextProvider)}
     */
    internal abstract fun setCustomTextProvider(customTextProvider: BCUiCustomTextProvider)

    /**
     * See {@link #setExtendedCustomTextProvider(BCUiExtendedCustomTextProvider)}
     */
    internal abstract fun setExtendedCustomTextProvider(extendedCustomTextProvider: BCUiExtendedCustomTextProvider)

    /**
     * See {@link #setLoadingViewProvider(BCUiLoadingViewProvider)}
     */
    internal abstract fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider)
    /**
     * See {@link #setLocationProvider(BCUiLocationProvider)}
     */
    internal abstract fun setLocationProvider(locationProvider: BCUiLocationProvider): Unit


    /**
     * See {@link #setPinHandlingMode(BCUiPinHandlingMode)}
     */
    internal abstract fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode)

    /**
     * See {@link #setPlaySound(Boolean)}
     */
    internal abstract fun setPlaySound(canPlaySound: Boolean)

    /**
     * See {@link #setSdkHost(String)}
     */
    internal abstract fun setSdkHost(sdkHost: String)

    /**
     * See {@link #setSettingsProvider(BCUiSettingsProvider)}
     */
    internal abstract fun setSettingsProvider(settingsProvider: BCUiSettingsProvider)

    /**
     * See {@link #setUrlScheme(String)}
     */
    internal abstract fun setUrlScheme(urlScheme: String?)

    /**
     * See {@link #setUseBiometrics(Boolean)}
     */
    internal abstract fun setUseBiometrics(useBiometrics: Boolean)

    /**
     * See {@link #setVibrate(Boolean)}
     */
    internal abstract fun setVibrate(canVibrate: Boolean)

}
