package at.privatra.sdk.ui.business.models

/**
 * Wallet state sealed model.
 *
 */
sealed class WalletState
