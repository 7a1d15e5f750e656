package at.privatra.sdk.ui.features.pin

import android.view.View

/**
 * Button click listener to perform actions bound to the current model
 */
internal class ButtonClickListener(private val model: CircleButtonModel) : View.OnClickListener {
  /**
   * On click will run the click action on the model in case it is not null.
   */
  override fun onClick(view: View) {
    // A model without an action does nothing when tapped.
    model.action?.invoke()
  }
}
