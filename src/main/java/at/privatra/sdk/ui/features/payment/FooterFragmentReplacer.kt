package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment

import io.reactivex.functions.Consumer

/**
 * consumer which manages the display of the footer
 *
 * The method takes a [Boolean] parameter [isError]. If `true`, it shows an error footer.
 * Otherwise, it shows in the footer the vas ([vasWebViewFragment]) fragment.
 */
internal class FooterFragmentReplacer(
    private val fragment: BCUiPaymentFragmentImpl
) : Consumer<Boolean> {

    override fun accept(isError: Boolean) {
        // Every error emission builds a new no-connectivity dialog. The false path always reuses
        // the same vasWebViewFragment instance.
        val footerFragment = if (isError) {
            // requireContext throws when the fragment is detached.
            BCUiDialogFragment.createInstance(
                BCUiDialogModel(
                    R.drawable.bcui_img_illu_dog,
                    null,
                    false,
                    fragment.requireContext().getString(R.string.bcui_error_noConnectivity_title),
                    fragment.requireContext()
                        .getString(R.string.bcui_error_noConnectivity_message),
                    listOf()
                )
            )
        } else {
            fragment.vasWebViewFragment
        }

        fragment.childFragmentManager.beginTransaction().run {
            // replace drops whatever footer is present, so alternating emissions switch between
            // error and VAS content.
            replace(R.id.footerContainer, footerFragment)
            commitAllowingStateLoss()
        }
    }

}
