package at.privatra.sdk.ui.features.bottomsheet

import android.widget.TextView
import at.privatra.sdk.ui.R
import io.reactivex.functions.Consumer

/**
 * Shows the sheet's current title in its header.
 */
internal class TitleSubscriber(private val fragment: BottomSheetFragmentImpl) : Consumer<String> {
    override fun accept(title: String) {
        // Does nothing while the fragment has no view, so a title emitted before the view exists
        // or after it is destroyed is dropped.
        fragment.view?.findViewById<TextView>(R.id.title)?.text = title
    }
}
