package at.privatra.sdk.ui.business.models

/**
 * Wallet state with a possibility of unlocking.
 *
 * @property cardId Optional string card id to display different details
 * @property cancellable Should pin view be cancellable by back button, cross icon or touching outside
 * of the pin dialog. Defaults to false
 */
data class WalletStateLocked(val cardId: String? = null, val cancellable: Boolean = false) : WalletState()
