/*
 * Shows or hides the tab strip container and both navigation buttons together from one boolean,
 * applying setBooleanVisibilityInvisible to each view.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibilityInvisible
import com.google.android.material.button.MaterialButton
import io.reactivex.functions.Consumer

class TabLayoutVisibilityConsumer(private val fragment: CardContainerFragment) : Consumer<Boolean> {
    override fun accept(shouldBeVisible: Boolean) {
        // Each view is looked up separately, so a missing view skips only that one and the other
        // two are still updated.
        fragment.view?.findViewById<ConstraintLayout>(R.id.tabLayoutContainer)?.setBooleanVisibilityInvisible(shouldBeVisible)
        fragment.view?.findViewById<MaterialButton>(R.id.backButton)?.setBooleanVisibilityInvisible(shouldBeVisible)
        fragment.view?.findViewById<MaterialButton>(R.id.forwardButton)?.setBooleanVisibilityInvisible(shouldBeVisible)
    }
}
