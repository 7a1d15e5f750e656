/*
 * Shows or hides the cancel button in the container fragment's view from each emitted boolean
 * through setBooleanVisibility, and does nothing while the fragment has no view.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer

class CancelVisibilityConsumer(private val fragment: CardContainerFragment) : Consumer<Boolean> {
    override fun accept(shouldShowCancel: Boolean) {
        fragment.view?.findViewById<MaterialButton>(R.id.cancelButton)?.setBooleanVisibility(shouldShowCancel)
    }
}
