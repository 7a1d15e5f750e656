/*
 * Card state carrying a loading flag and the noMoreCards flag.
 */
package at.privatra.sdk.ui.business.models

data class CardStateDefault(
    val noMoreCards: Boolean,
    val isLoading: Boolean
) : CardState()
