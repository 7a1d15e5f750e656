/*
 * Enables or disables the forward button in the container fragment's view from each emitted
 * boolean, and does nothing while the fragment has no view.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import at.privatra.sdk.ui.R
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer

class ForwardButtonConsumer(private val fragment: CardContainerFragment) : Consumer<Boolean> {
    override fun accept(forwardButtonEnabled: Boolean) {
        fragment.view?.findViewById<MaterialButton>(R.id.forwardButton)?.isEnabled = forwardButtonEnabled
    }
}
