/*
 * Wires the SDK's UI layer to the token and Bluetooth managers and then serves as a facade that
 * stores host-supplied settings, user preferences and provider implementations in injected
 * repositories. Construction goes through createInstance, which runs initialize before handing the
 * instance out, so callers only see an initialized object. initialize sets up the token manager,
 * the Bluetooth manager, dependency injection, the stored config, the locale and a default loading
 * view provider, in that order. Every later setter writes straight into one of three repositories,
 * and a repeated call overwrites the earlier value.
 */
package at.privatra.sdk.ui.business

import android.app.Application

import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.toBluetoothEnvironment
import at.privatra.sdk.ui.business.models.toTokenEnvironment
import at.privatra.sdk.ui.business.notification.BCUiPinHandlingMode
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.user.UserRepository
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
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.locale.LocaleProvider

import org.koin.core.inject

internal class BCUiSdkImpl : BCUiSdk(), KoinComponent {

    /**
     * These delegates are lazy Koin lookups, so nothing is resolved until first access. In
     * initialize the first access comes after InjectionModules.init, so the repositories are not
     * resolved before that call.
     */
    private val settingsRepository: SettingsRepository by inject()
    private val userRepository: UserRepository by inject()
    private val providerRepository: ProviderRepository by inject()
    private val loadingViewProvider: BCUiLoadingViewProvider by inject()

    /**
     * If BCTokenManager init throws BCTokenException, the exception propagates and none of the
     * later steps run: no Bluetooth setup, injection, config or locale.
     */
    @Throws(BCTokenException::class)
    fun initialize(
        context: Application,
        config: BCUiConfig
    ) {
        val sdkEnvironment = config.sdkEnvironment
        // Each of the three reset callbacks has an empty body, so token errors, resets and
        // invalid-keystore resets reported through this callback have no effect on the UI SDK.
        BCTokenManager.Instance.init(
            context,
            sdkEnvironment.toTokenEnvironment(),
            object : BCTokenManager.BCTokenResetCallback {
                override fun onError(error: BCTokenException) {
                    // do nothing
                }

                override fun onReset() {
                    // do nothing
                }

                override fun onResetInvalidKeystore() {
                    // do nothing
                }
            })
        BCBluetoothManager.Instance.init(
            context,
            sdkEnvironment.toBluetoothEnvironment()
        )
        InjectionModules.init(
            context = context
        )
        // Later calls to setSdkHost and setUrlScheme change fields on the config read back from
        // this repository.
        settingsRepository.config = config
        LocaleProvider.initialize(context)
        // Installs the injected loading view provider as the default. A later host call to
        // setLoadingViewProvider replaces it, because the setter simply overwrites the repository
        // field.
        setLoadingViewProvider(loadingViewProvider)
    }

    /*
    * Settings Methods
    */

    override fun setSdkHost(sdkHost: String) {
        settingsRepository.config.sdkHost = sdkHost
    }

    override fun setUrlScheme(urlScheme: String?) {
        settingsRepository.config.urlScheme = urlScheme
    }

    /**
     * User preferences such as biometrics, sound and vibration go to the user repository, not to
     * the config, so they are stored apart from the values set at initialization.
     */
    override fun setUseBiometrics(useBiometrics: Boolean) {
        userRepository.useBiometrics = useBiometrics
    }

    override fun setPlaySound(canPlaySound: Boolean) {
        userRepository.canPlaySound = canPlaySound
    }

    override fun setVibrate(canVibrate: Boolean) {
        userRepository.canVibrate = canVibrate
    }

    /*
    * Injections
    */

    override fun setSettingsProvider(
        settingsProvider: BCUiSettingsProvider
    ) {
        // Each provider setter assigns one repository field with no null or duplicate check, and
        // the last call wins.
        providerRepository.settingsProvider = settingsProvider
    }

    override fun setCameraProvider(cameraProvider: BCUiCameraProvider) {
        providerRepository.cameraProvider = cameraProvider
    }

    override fun setBluetoothProvider(bluetoothProvider: BCUiBluetoothProvider) {
        providerRepository.bluetoothProvider = bluetoothProvider
    }

    override fun setLoadingViewProvider(loadingViewProvider: BCUiLoadingViewProvider) {
        providerRepository.loadingViewProvider = loadingViewProvider
    }

    override fun setCardProvider(cardProvider: BCUiCardProvider) {
        providerRepository.cardProvider = cardProvider
    }

    override fun setLocationProvider(locationProvider: BCUiLocationProvider) {
        providerRepository.locationProvider = locationProvider
    }

    override fun setCustomTextProvider(customTextProvider: BCUiCustomTextProvider) {
        providerRepository.customTextProvider = customTextProvider
    }

    override fun setCustomImageProvider(customImageProvider: BCUiCustomImageProvider) {
        providerRepository.customImageProvider = customImageProvider
    }

    override fun setCustomLayoutProvider(customLayoutProvider: BCUiCustomLayoutProvider) {
        providerRepository.customLayoutProvider = customLayoutProvider
    }

    override fun setContextProvider(contextProvider: BCUiContextProvider) {
        providerRepository.contextProvider = contextProvider
    }

    override fun setExtendedCustomTextProvider(extendedCustomTextProvider: BCUiExtendedCustomTextProvider) {
        providerRepository.extendedCustomTextProvider = extendedCustomTextProvider
    }

    override fun setCustomOnboardingProvider(customOnboardingProvider: BCUiCustomOnboardingProvider) {
        providerRepository.customOnboardingProvider = customOnboardingProvider
    }

    /*
    * PIN Handling
    */

    override fun setPinHandlingMode(pinHandlingMode: BCUiPinHandlingMode) {
        // PIN handling mode is stored with the user preferences rather than with the providers.
        userRepository.pinHandlingMode = pinHandlingMode
    }

    companion object {
        /**
         * Creates and initializes an SDK instance.
         *
         * @param context SDK init context
         *
         * @param config
         *     {@link at.privatra.sdk.ui.business.settings.BCUiConfig} contains
         *     several SDK parameters
         *
         * @return the SDK instance, initialized with the provided configuration.
         *
         * @throws BCTokenException when the token SDK fails to initialize.
         **/
        @Throws(BCTokenException::class)
        fun createInstance(
            context: Application,
            config: BCUiConfig
        ): BCUiSdk {
            // The instance is returned only after initialize completes. Any failure there throws
            // out of createInstance, so a half-initialized instance is never returned.
            val instance = BCUiSdkImpl()
            instance.initialize(
                context = context,
                config = config
            )
            return instance
        }
    }
}
