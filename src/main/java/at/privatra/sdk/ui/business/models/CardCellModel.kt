/*
 * Wraps a single CardState for one card cell.
 */
package at.privatra.sdk.ui.business.models

data class CardCellModel(
    val state: CardState
)
