package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

/**
 * Binds the current PIN step (set up, confirm or verify) to the fragment's PIN view.
 */
internal class PinViewConsumer(private val fragment: BCUiPinFragmentImpl) : Consumer<PinViewModel> {
    override fun accept(model: PinViewModel) {
        // A step arriving while the fragment has no view, or the view has no pinView, is dropped.
        fragment.view?.findViewById<PinView>(R.id.pinView)?.viewModel = model
    }
}
