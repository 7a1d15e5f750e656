/*
 * Renders an overlay card whose texts, colors and button setup all come from a
 * CardOverlayViewModel. Binding runs whenever the viewModel property is assigned and again on each
 * attach to a window, so the views show the model's values at those moments. Button clicks are
 * forwarded to the model's primary and secondary handlers. On detach the model is disposed and the
 * local CompositeDisposable is cleared. After a change in the message view's height, its maxLines
 * is clamped to the number of lines that fit, never more than five.
 */
package at.privatra.sdk.ui.features.card.cardoverlay

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.extensions.setBackgroundTintRes
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.extensions.setStrokeColorRes
import at.privatra.sdk.ui.presentation.extensions.setTextColorRes
import com.google.android.material.button.MaterialButton
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.floor

/**
 * A customized overlay for different purposes, with multiple features/card cases
 */
class CardOverlayView : ConstraintLayout {

    /**
     * ViewModel which will be used to populate the features/card content
     */
    var viewModel: CardOverlayViewModel? = null
        set(value) {
            field = value
            // Applies the new model at once; a null model skips all model-driven updates but still
            // registers the message layout listener.
            bindViewModel()
        }

    /**
     * Cleared rather than disposed on detach, so this CompositeDisposable can still accept
     * subscriptions if the view is attached again.
     */
    private val disposables = CompositeDisposable()

    /**
     * Default constructor for inflating from xml
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    /**
     * View setup
     */
    private fun init() {
        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.bcui_view_card_overlay, this, true)
    }

    /**
     * Binds a ViewModel with the view
     */
    private fun bindViewModel() {
        // run makes the model the receiver, so the getters below and the this passed to both click
        // listeners refer to the model, not the view.
        viewModel?.run {

            // Texts
            findViewById<TextView>(R.id.overlayTitle)?.text = getTitle()
            findViewById<TextView>(R.id.overlayMessage)?.text = getMessage()
            findViewById<TextView>(R.id.overlayTitle)?.setTextColorRes(getTextColor())
            findViewById<TextView>(R.id.overlayMessage)?.setTextColorRes(getTextColor())

            // Backgrounds
            findViewById<ConstraintLayout>(R.id.root)?.setBackgroundColorRes(getBackgroundColor())

            // Button mode
            if (getNumOfButtons() == 1) {
                // With exactly one button, both buttons shrink to their content width; with any
                // other count their widths are left as they are, including any width set by an
                // earlier binding.
                findViewById<MaterialButton>(R.id.overlayButtonPrimary)?.layoutParams?.width =
                    ViewGroup.LayoutParams.WRAP_CONTENT
                findViewById<MaterialButton>(R.id.overlayButtonSecondary)?.layoutParams?.width =
                    ViewGroup.LayoutParams.WRAP_CONTENT
            }

            // Primary button
            findViewById<MaterialButton>(R.id.overlayButtonPrimary)
                ?.setOnClickListener(PrimaryButtonClickListener(this))
            findViewById<MaterialButton>(R.id.overlayButtonPrimary)
                ?.setTextColorRes(getPrimaryButtonTextColor())
            findViewById<MaterialButton>(R.id.overlayButtonPrimary)
                ?.setBackgroundTintRes(getPrimaryButtonBackgroundColor())
            findViewById<MaterialButton>(R.id.overlayButtonPrimary)?.text = getPrimaryButtonTitle()
            findViewById<MaterialButton>(R.id.overlayButtonPrimary)
                ?.setBooleanVisibility(getPrimaryButtonVisibility())

            // Secondary button
            findViewById<MaterialButton>(R.id.overlayButtonSecondary)
                ?.setOnClickListener(SecondaryButtonClickListener(this))
            findViewById<MaterialButton>(R.id.overlayButtonSecondary)
                ?.setTextColorRes(getSecondaryButtonTintColor())
            // The secondary button uses a single tint color for both its text and its outline
            // stroke.
            findViewById<MaterialButton>(R.id.overlayButtonSecondary)
                ?.setStrokeColorRes(getSecondaryButtonTintColor())
            findViewById<MaterialButton>(R.id.overlayButtonSecondary)?.text =
                getSecondaryButtonTitle()
            findViewById<MaterialButton>(R.id.overlayButtonSecondary)
                ?.setBooleanVisibility(getSecondaryButtonVisibility())
        }
        findViewById<TextView>(R.id.overlayMessage)?.addOnLayoutChangeListener { _, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas ->
            Handler().post {
                val heightWas = bottomWas - topWas
                val heightIs = bottom - top

                val messageView = findViewById<TextView>(R.id.overlayMessage)

                // Acts only when the height really changed and the old top and bottom were
                // positive, which skips a first layout where the previous bounds are zero.
                if (heightIs != heightWas && bottomWas > 0 && topWas > 0 && messageView != null) {

                    var maxLinesLimit = 5
                    val currentHeight: Float = messageView.height.toFloat()
                    val textSize: Float = messageView.textSize
                    // Lines that fit, estimated from text size alone: a 130 px tall view with 40
                    // px text gives floor(3.25) = 3; a 300 px view gives 7.
                    val newMaxLines = floor(currentHeight / textSize).toInt()

                    if (newMaxLines < maxLinesLimit) {
                        maxLinesLimit = newMaxLines
                    }

                    // The result is min(5, fitting lines), so 7 becomes 5, and a view shorter than
                    // one text size gets 0.
                    messageView.maxLines = maxLinesLimit
                }
            }
        }
    }

    /**
     * When the view is attached to the screen
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rebinds on attach so the views show the model's current values each time the view enters
        // a window.
        bindViewModel()
    }

    /**
     * When the view is detached from the screen
     */
    override fun onDetachedFromWindow() {
        // Dispose of view model
        viewModel?.dispose()

        // Clear view bindings
        disposables.clear()

        super.onDetachedFromWindow()
    }

    /**
     * OnClickListener to notify the ViewModel when the overlayButtonPrimary is clicked
     */
    private class PrimaryButtonClickListener(private val viewModel: CardOverlayViewModel) :
        View.OnClickListener {
        /**
         * Holds the model that was current at bind time; assigning a new model rebinds and
         * replaces this listener.
         */
        override fun onClick(v: View) {
            viewModel.onPrimaryButtonClicked()
        }
    }

    /**
     * OnClickListener to notify the ViewModel when the overlayButtonSecondary is clicked
     */
    private class SecondaryButtonClickListener(private val viewModel: CardOverlayViewModel) :
        View.OnClickListener {

        /**
         * Like the primary listener, it keeps the model from the last binding.
         */
        override fun onClick(v: View) {
            viewModel.onSecondaryButtonClicked()
        }
    }

    companion object {
    }
}
