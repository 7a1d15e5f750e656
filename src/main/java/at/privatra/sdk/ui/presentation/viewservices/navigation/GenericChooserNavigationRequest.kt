/*
 * Chooser request with a required title; the items list may be null.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.models.GenericChooserModel

class GenericChooserNavigationRequest(val title: String, val items: List<GenericChooserModel>?) : NavigationRequest()
