/*
 * Card state carrying the view model that drives a card overlay.
 */
package at.privatra.sdk.ui.business.models

import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel

internal data class CardStateOverlay(
    val cardOverlayViewModel: CardOverlayViewModel,
) : CardState()
