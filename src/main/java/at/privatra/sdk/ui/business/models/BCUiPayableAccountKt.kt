/*
 * Maps a BCCard to a payable account, where a null displayName becomes an empty title, and that
 * account to a title-and-image chooser model.
 */
@file:JvmName("BCUiPayableAccountKt")

package at.privatra.sdk.ui.business.models

import at.privatra.sdk.token.BCCard

fun BCUiPayableAccount.toGenericChooserModel() = GenericChooserModel(title, imageUrl)

fun BCCard.toPayableAccount() = BCUiPayableAccount(
    displayName ?: "",
    logoHeaderUrl,
    id,
    isBlueBuy
)
