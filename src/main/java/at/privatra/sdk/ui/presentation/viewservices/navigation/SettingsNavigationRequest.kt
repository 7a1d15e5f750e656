package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.token.BCCardMenu

/**
 * A navigation request for the Settings screen.
 *
 * @param cardMenu the card to which the Settings are associated.
 */
class SettingsNavigationRequest(val cardMenu: BCCardMenu) : NavigationRequest()
