package at.privatra.sdk.ui.business.models

/**
 * Wallet state unlocked.
 *
 */
object WalletStateUnlocked : WalletState()
