package at.privatra.sdk.ui.presentation.extensions

import at.privatra.sdk.token.BCCardMenu

/**
 * Returns true if none of the sections of [BCCardMenu] has items.
 * Missing sections count as empty.
 */
internal fun BCCardMenu.isNullOrEmpty(): Boolean {
    // A null walletSection or null items list also counts as empty.
    return (this.walletSection?.items.isNullOrEmpty()
            && (this.cardSection == null || this.cardSection?.items.isNullOrEmpty()))
}
