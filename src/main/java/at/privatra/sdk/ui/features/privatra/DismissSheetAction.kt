/*
 * Closes all open bottom sheets by raising DismissBottomSheets on the view model's navigation
 * channel.
 */
package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets

internal class DismissSheetAction(private val viewModel: BCUiPrivatraViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.navigationRequestImpl.raise(DismissBottomSheets)
    }
}
