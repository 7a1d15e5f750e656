/*
 * Holds one account's display title, optional image URL, card id and Bluebuy flag.
 */
package at.privatra.sdk.ui.business.models

data class BCUiPayableAccount(
    val title: String,
    val imageUrl: String?,
    val cardId: String,
    val isBluebuy: Boolean
)
