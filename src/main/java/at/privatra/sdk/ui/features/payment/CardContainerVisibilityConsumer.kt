package at.privatra.sdk.ui.features.payment

import android.widget.FrameLayout

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

import io.reactivex.functions.Consumer

/**
 * Consumer that changes the visibility of the View representing the Card in the Payment screen.
 */
internal class CardContainerVisibilityConsumer(private val fragment: BCUiPaymentFragmentImpl) :
    Consumer<Boolean> {

    override fun accept(visible: Boolean) {
        // Does nothing when the fragment currently has no view.
        val cardContainerView = fragment.view?.findViewById<FrameLayout>(R.id.cardContainer)
        cardContainerView?.setBooleanVisibility(visible)
    }

}
