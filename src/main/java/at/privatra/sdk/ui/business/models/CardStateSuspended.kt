/*
 * Card state for a suspended card, holding its details URL.
 */
package at.privatra.sdk.ui.business.models

internal data class CardStateSuspended(
    val detailsUrl: String,
) : CardState()
