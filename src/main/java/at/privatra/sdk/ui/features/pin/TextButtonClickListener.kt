package at.privatra.sdk.ui.features.pin

import android.view.View

/**
 * The PIN view's button, in either of its two styles, triggers the model's button action.
 */
internal class TextButtonClickListener(private val model: PinViewModel) : View.OnClickListener {
    override fun onClick(view: View) {
        // Both button styles share this listener, and each tap emits one action.
        model.buttonAction.accept(Unit)
    }
}
