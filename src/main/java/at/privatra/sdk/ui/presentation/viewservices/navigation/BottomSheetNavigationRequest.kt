/*
 * Request carrying only a BottomSheetModel, which must be non-null.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.business.models.BottomSheetModel

class BottomSheetNavigationRequest(val model: BottomSheetModel) : NavigationRequest()
