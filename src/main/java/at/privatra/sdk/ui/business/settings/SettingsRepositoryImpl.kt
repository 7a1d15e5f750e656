/*
 * Holds the UI SDK configuration in a BehaviorRelay and derives deep-link values, languages, the
 * user agent and environment flags from it and from the token manager. The config must be set
 * before most getters are read, because config and several others throw when it is missing.
 * Deep-link values such as lookupData, promoCode, retailer and mCommerceData all pass through
 * resolveUrlScheme, so they are null once clearUrlScheme has run.
 */
package at.privatra.sdk.ui.business.settings

import android.content.Context
import android.net.Uri

import androidx.core.os.LocaleListCompat

import at.privatra.sdk.token.BCLanguage
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.ui.business.models.DeviceInfo
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.MiniAppData
import at.privatra.sdk.ui.business.models.toBCLanguage
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.utils.coroutines.awaitCallback

import com.jakewharton.rxrelay2.BehaviorRelay

internal class SettingsRepositoryImpl(private val context: Context,
                                      private val tokenManager: BCTokenManager,
                                      lifecycleObserver: LifecycleObserver) : SettingsRepository {
    private val configRelay: BehaviorRelay<BCUiConfig> = BehaviorRelay.create<BCUiConfig>()

    /**
     * Reading before any value was accepted throws, while setting replaces the relay's current
     * value.
     */
    override var config: BCUiConfig
        get() = configRelay.value
            ?: throw Exception("Missing Privatra UI SDK config. Please set config in BCUiSDK.initialize().")
        set(value) {
            configRelay.accept(value)
        }

    private fun resolveUrlScheme(): Uri? {
        return config.urlScheme?.let {
            val uri = Uri.parse(it)
            if (uri.scheme == config.appScheme) uri else null
        }

    }

    override fun clearUrlScheme() {
        // Mutates the current config object directly; nothing new is pushed into the relay.
        config.urlScheme = null
    }

    /**
     * Reading this also throws when supportedLanguages is missing or empty.
     */
    override val locales: LocaleListCompat
        get() = tokenManager.setLanguages(supportedLanguages)

    override val lookupData: String?
        get() = resolveUrlScheme().findQueryParameter("lookup", "data")

    /**
     * Reads the relay directly, so an unset config gives null here instead of throwing.
     */
    override val loyaltyData: String?
        get() = configRelay.value?.loyaltyData?.toJsonString()

    override val mCommerceData: MCommerceData?
        get() = resolveUrlScheme().let {
            if (it != null &&
                ((it.host == config.appScheme && it.path?.removePrefix("/") == "request-barcode") ||
                it.host == "request-barcode" ||
                it.host == "payment-request")
            ) {

                // A matching link still gives null until the SDK is registered.
                if (tokenManager.state == BCSdkState.SDK_REGISTERED)
                    MCommerceData(it)
                else null
            } else null
        }

    /**
     * Kept only in memory, separate from the config.
     */
    override var miniAppData: MiniAppData? = null

    override var miniAppId: String? = null

    override val promoCode: String?
        get() = resolveUrlScheme().findQueryParameter("promocode", "code")

    override val retailer: String?
        get() = resolveUrlScheme().findQueryParameter("retailer", "retailerId")

    override val supportedLanguages: List<BCLanguage>
        get() = (configRelay.value?.supportedLanguages?.takeIf { it.isNotEmpty() }
            ?.map { it.toBCLanguage() }
            ?: error("Missing Privatra UI SDK config parameter 'supportedLanguages'. Please set config in BCUiSDK.initialize()."))

    /**
     * Throws when the config is unset or its appScheme is null.
     */
    override val userAgent: String
        get() = DeviceInfo.getUserAgent(
            context,
            configRelay.value?.appScheme
                ?: error("Missing Privatra UI SDK config parameter 'appScheme'. Please set config in BCUiSDK.initialize().")
        )

    override val isTestEnvironment: Boolean
        get() = when (tokenManager.environment) {
            // Staging and sandbox count as test environments, and every other environment gives
            // false.
            BCTokenManager.Environment.STAGING, BCTokenManager.Environment.SANDBOX -> true
            else -> false
        }

    /**
     * Passes awaitCallback's callback to the token manager so callers can suspend for the
     * tutorial.
     */
    override suspend fun requestTutorial(): BCTutorial = awaitCallback {
        tokenManager.requestTutorial(it)
    }

    /**
     * Gives null for a null Uri, a different host or a missing key; the host must match exactly.
     */
    private fun Uri?.findQueryParameter(host: String, queryParameterKey: String): String? =
        if (this != null && this.host == host) getQueryParameter(queryParameterKey) else null

    companion object
}
