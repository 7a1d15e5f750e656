package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.token.BCTutorial

/**
 * A navigation request for the tutorial screen.
 *
 * @param tutorial the tutorial to show
 */
class TutorialNavigationRequest(val tutorial: BCTutorial) : NavigationRequest()
