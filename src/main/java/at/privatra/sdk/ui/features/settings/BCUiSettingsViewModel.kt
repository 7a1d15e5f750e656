/*
 * Supplies the settings screen with item lists, section visibility, display names, formatted
 * unique ids and icon URLs, all read from a card menu that has an optional card section and an
 * optional wallet section. Every getter reads cardMenu, so it must be assigned before the screen
 * starts asking for values. For the wallet title and icon, values from the provider repository's
 * custom providers win over the section's own values. onLoad posts a load event through the
 * notification repository only when a URL is given.
 */
package at.privatra.sdk.ui.features.settings

import android.content.Context
import android.view.View
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiLanguage
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.provider.BCUICustomTextItem
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import java.util.LinkedList
import java.util.Locale

/**
 * ViewModel that provides the card menu data for the settings view.
 */
class BCUiSettingsViewModel(
    savedStateHandle: SavedStateHandle,
    val context: Context,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so the owner
     * sets it before any getter runs.
     */
    lateinit var cardMenu: BCCardMenu

    fun onLoad(title: String?, url: String?) {
        // A null url makes this a no-op, while a null title falls back to the default settings
        // title string.
        url?.let {
            val localTitle = title ?: context.getString(R.string.bcui_settings_title)
            notificationRepository.post(BCUiSettingsViewEventOnLoad(localTitle, it))
        }
    }

    fun getCardItems(): LinkedList<BCCardMenuSectionItem>? = cardMenu.cardSection?.items

    fun getWalletItems(): LinkedList<BCCardMenuSectionItem>? = cardMenu.walletSection?.items

    /**
     * GONE rather than INVISIBLE, so a missing section takes no layout space.
     */
    fun getCardSectionVisibility(): Int = if (cardMenu.cardSection != null) View.VISIBLE else View.GONE

    fun getWalletSectionVisibility(): Int = if (cardMenu.walletSection != null) View.VISIBLE else View.GONE

    fun getCardDisplayName(): String = cardMenu.cardSection?.displayName ?: ""

    fun getWalletDisplayName(): String {
        // The first configured locale's language code is upper-cased to match an enum entry, for
        // example "de" becomes DE; any exception here, including a code with no matching entry,
        // yields EN.
        val language = try {
            BCUiLanguage.valueOf(settingsRepository.locales[0].language.uppercase(Locale.ROOT))
        } catch (e: Exception) {
            BCUiLanguage.EN
        }
        val title = providerRepository.customTextProvider?.getLocalizedCustomText(
            BCUICustomTextItem.bcui_settings_wallet_title,
            language
        )
        // Order of preference is custom text, then the wallet section's display name, then an
        // empty string.
        return title ?: cardMenu.walletSection?.displayName ?: ""
    }

    fun getCardUniqueId(): String {
        // The placeholder is used as a format string with the unique id as its argument; with no
        // card section the id passed in is empty.
        val placeholder = context.getCustomString(R.string.bcui_cardmenu_cardPlaceholder)
        val uniqueId = cardMenu.cardSection?.uniqueId ?: ""
        return placeholder.format(uniqueId)
    }

    fun getWalletUniqueId(): String {
        val placeholder = context.getCustomString(R.string.bcui_cardmenu_walletPlaceholder)
        val uniqueId = cardMenu.walletSection?.uniqueId ?: ""
        return placeholder.format(uniqueId)
    }

    fun getCardIconUrl(): String? =
        cardMenu.cardSection?.iconUrl


    fun getWalletIconUrl(): String? =
        providerRepository.customImageProvider?.customSettingsLogo ?: cardMenu.walletSection?.iconUrl
}
