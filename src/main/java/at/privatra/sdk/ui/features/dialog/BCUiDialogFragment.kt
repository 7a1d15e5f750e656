/*
 * Gives callers a factory that builds the dialog fragment from a dialog model without exposing the
 * implementation class.
 */
package at.privatra.sdk.ui.features.dialog

import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.features.base.BCUiBaseFragment

internal abstract class BCUiDialogFragment : BCUiBaseFragment() {

    companion object {
        fun createInstance(dialogModel: BCUiDialogModel): BCUiDialogFragment {
            return BCUiDialogFragmentImpl.createInstance(dialogModel)
        }
    }
}
