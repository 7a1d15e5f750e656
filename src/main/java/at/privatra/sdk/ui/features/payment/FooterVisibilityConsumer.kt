package at.privatra.sdk.ui.features.payment

import android.widget.FrameLayout

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

import io.reactivex.functions.Consumer

/**
 * Consumer that changes the visibility of the container that can show a VAS WebView in the Payment screen.
 */
internal class FooterVisibilityConsumer(private val fragment: BCUiPaymentFragmentImpl) :
    Consumer<Boolean> {

    override fun accept(visible: Boolean) {
        // Does nothing without a view. This only toggles visibility, and FooterFragmentReplacer
        // sets the contents.
        val containerView = fragment.view?.findViewById<FrameLayout>(R.id.footerContainer)
        containerView?.setBooleanVisibility(visible)
    }

}
