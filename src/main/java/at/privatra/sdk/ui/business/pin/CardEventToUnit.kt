/*
 * Maps any card view event to Unit, so card events can merge with other Unit streams.
 */
package at.privatra.sdk.ui.business.pin

import at.privatra.sdk.ui.features.card.BCUiCardViewEvent

import io.reactivex.functions.Function

internal class CardEventToUnit : Function<BCUiCardViewEvent, Unit> {
    override fun apply(t: BCUiCardViewEvent) = Unit

    companion object {
        val instance = CardEventToUnit()
    }
}
