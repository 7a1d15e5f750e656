/*
 * Card state that wraps the Throwable behind a failure.
 */
package at.privatra.sdk.ui.business.models

data class CardStateError(
    val error: Throwable
) : CardState()
