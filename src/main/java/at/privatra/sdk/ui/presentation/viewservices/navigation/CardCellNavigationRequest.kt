/*
 * Request identifying one card by its id string and nothing else.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

class CardCellNavigationRequest(val cardId: String) : NavigationRequest()
