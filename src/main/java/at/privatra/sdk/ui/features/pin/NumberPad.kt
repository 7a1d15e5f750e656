package at.privatra.sdk.ui.features.pin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.google.android.material.button.MaterialButton
import io.reactivex.disposables.CompositeDisposable

/**
 * NumberPad is a custom view that implements a keypad with 0-9 and clearButton.
 * This keypad is implemented separately instead of using the system keyboard to be able to handle the top
 * secret pin entry.
 * It must be initialized by calling the external viewModel property:
 *
 * ```
 * {
 *   val numberPad = NumberPad(context).apply {
 *     viewModel = NumberPadViewModel(showBiometricsButton = viewModel.allowBiometrics)
 *   }
 * }
 * ```
 */

class NumberPad @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
  /**
   * Holds this view's subscriptions, including those made in bindButton. A disposed
   * CompositeDisposable disposes anything added to it later.
   */
  private val disposables = CompositeDisposable()

  init {
    // Inflated into this view before any viewModel is assigned, so the setter's findViewById calls
    // can find the buttons.
    LayoutInflater.from(context).inflate(R.layout.bcui_view_number_pad, this, true)
  }

  var viewModel: NumberPadViewModel? = null
    set(value) {
      // Assigning null only stores null. Assigning a model adds its subscriptions without removing
      // those of an earlier model.
      field = value
      value?.apply {
        // A button id missing from the layout is skipped through the safe call, and its model
        // stays unbound.
        findViewById<MaterialButton>(R.id.button0)?.bindButton(button0)
        findViewById<MaterialButton>(R.id.button1)?.bindButton(button1)
        findViewById<MaterialButton>(R.id.button2)?.bindButton(button2)
        findViewById<MaterialButton>(R.id.button3)?.bindButton(button3)
        findViewById<MaterialButton>(R.id.button4)?.bindButton(button4)
        findViewById<MaterialButton>(R.id.button5)?.bindButton(button5)
        findViewById<MaterialButton>(R.id.button6)?.bindButton(button6)
        findViewById<MaterialButton>(R.id.button7)?.bindButton(button7)
        findViewById<MaterialButton>(R.id.button8)?.bindButton(button8)
        findViewById<MaterialButton>(R.id.button9)?.bindButton(button9)
        findViewById<MaterialButton>(R.id.buttonClear)?.bindButton(buttonClear)
        findViewById<MaterialButton>(R.id.buttonBiometrics)?.bindButton(buttonBiometrics)

        // Inside apply, plain this is the view model, so the view is passed as this@NumberPad.
        // The entered PIN itself is routed by BCUiPinViewModel from the PIN view model's success.
        disposables.add(numberOfDots.subscribeMain(BubblesConsumer(this@NumberPad)))
        disposables.add(shake.subscribeMain(ShakeConsumer(this@NumberPad)))
      }
    }

  private fun MaterialButton.bindButton(model: CircleButtonModel) {
    // Title and icon are set only when non-null, so a null keeps whatever the layout defines.
    model.title?.let {
      this.text = it
    }
    model.iconRes?.let {
      this.setIconResource(it)
    }
    // Replaces any earlier click listener on this button.
    this.setOnClickListener(ButtonClickListener(model))
    disposables.add(model.isHidden.subscribeMain(VisibilityConsumer(this)))
  }

  /**
   * Creates a single round dot representing one pin digit.
   */
  internal fun createBubble(): ImageView {
    return ImageView(context).apply {
      // A 16dp dot with 8dp on each side takes 32dp of row width.
      val size = context.dpToPx(16)
      val margin = context.dpToPx(8)
      layoutParams = LinearLayout.LayoutParams(size, size).apply {
        setMargins(margin, 0, margin, 0)
      }
      setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bcui_shape_round))
    }
  }

  // Dispose the view model and all subscriptions on detach.
  override fun onDetachedFromWindow() {
    // The view model's own subscriptions are disposed before this view's subscriptions.
    viewModel?.dispose()
    disposables.dispose()
    super.onDetachedFromWindow()
  }
}
