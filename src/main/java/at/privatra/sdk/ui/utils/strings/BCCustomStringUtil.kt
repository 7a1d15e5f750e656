package at.privatra.sdk.ui.utils.strings

import android.content.Context
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.BCUiLanguage
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.provider.BCUICustomTextItem
import at.privatra.sdk.ui.features.provider.BCUIExtendedCustomTextItem
import at.privatra.sdk.ui.injection.KoinComponent
import org.koin.core.inject

/**
 * Resolves an SDK string resource, letting the host's text providers replace it: a resource
 * named like a [BCUICustomTextItem] asks the custom text provider, one named like a
 * [BCUIExtendedCustomTextItem] the extended provider (when the token enables it), for the
 * language of the context's locale. Otherwise the resource's own text is used.
 */
internal object BCCustomStringUtil : KoinComponent {

    private val providerRepository: ProviderRepository by inject()
    private val tokenManager: BCTokenManager by inject()

    fun getString(context: Context, resourceId: Int): String {
        // This is the bare entry name, without package or type. It is compared with the enum names
        // exactly, so case matters.
        val name = context.resources.getResourceEntryName(resourceId)
        // The locale's language code is matched against the enum names ignoring case, so "en"
        // matches EN. A language with no entry falls back to EN.
        val language = BCUiLanguage.values()
            .firstOrNull { it.name.equals(context.resources.configuration.locale.language, true) }
            ?: BCUiLanguage.EN

        // The custom provider wins when it is set. Without it, the lookup goes on to the extended
        // check and then to the resource.
        BCUICustomTextItem.values().firstOrNull { it.name == name }?.let { item ->
            providerRepository.customTextProvider?.let { return it.getLocalizedCustomText(item, language) }
        }
        BCUIExtendedCustomTextItem.values().firstOrNull { it.name == name }?.let { item ->
            val enabled = try {
                // If reading the flag fails for any reason, the extended provider is treated as
                // disabled.
                tokenManager.isEnableExtendedCustomTextProvider
            } catch (e: Exception) {
                false
            }
            // The extended provider is used only when it is set and enabled. Otherwise the
            // resource text is returned.
            providerRepository.extendedCustomTextProvider?.takeIf { enabled }
                ?.let { return it.getLocalizedExtendedCustomText(item, language) }
        }
        return context.getString(resourceId)
    }
}
