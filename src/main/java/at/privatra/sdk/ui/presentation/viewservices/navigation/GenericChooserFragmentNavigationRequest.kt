/*
 * Carries an already built GenericChooserFragment instance rather than model data.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment

class GenericChooserFragmentNavigationRequest(val fragment: GenericChooserFragment) : NavigationRequest()
