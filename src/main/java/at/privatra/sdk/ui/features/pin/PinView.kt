/*
 * Custom layout for the PIN screen that inflates its own children, binds them to a PinViewModel
 * and tightens margins when the number pad is short. Assigning viewModel sets click listeners and
 * subscribes each view property to the model's relays on the main thread, collecting those
 * subscriptions in disposables. Detaching from the window disposes both the model's and the view's
 * subscriptions.
 */
package at.privatra.sdk.ui.features.pin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.setVerticalMargins
import at.privatra.sdk.ui.presentation.extensions.setVerticalMarginsPx
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.bcui_view_pin.view.*

class PinView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    // Only a non-null assignment wires anything. Title, colour, button text and the visibility
    // flags come from BehaviorRelays that replay their latest value, so each view shows the
    // model's current state as soon as it subscribes.
    var viewModel: PinViewModel? = null
        set(value) {
            field = value
            if (value != null) {
                numberPad?.viewModel = value.numberPadViewModel

                button?.setOnClickListener(TextButtonClickListener(value))
                buttonTextButton?.setOnClickListener(TextButtonClickListener(value))
                buttonShowPinInfo?.setOnClickListener(ShowPinInfoClickListener(value))

                disposables.add(value.buttonVisibility.subscribeMain(ButtonVisibilityConsumer(this)))
                disposables.add(
                        value.buttonTextButtonVisibility.subscribeMain(
                                TextButtonVisibilityConsumer(this)))
                disposables.add(
                        value.buttonShowPinInfoVisibility.subscribeMain(
                                ButtonShowPinInfoVisibilityConsumer(this)))
                disposables.add(value.buttonText.subscribeMain(ButtonTextConsumer(this)))
                disposables.add(value.title.subscribeMain(TitleTextConsumer(this)))
                disposables.add(value.titleColor.subscribeMain(TitleColorConsumer(this)))

                settingsButton?.setOnClickListener(SettingsClickListener(value))
            }
        }

    // Created once per view. After onDetachedFromWindow disposes it, RxJava's CompositeDisposable
    // disposes anything added later straight away, so a re-attached instance gets no live
    // subscriptions.
    private val disposables = CompositeDisposable()

    init {
        // attachToRoot is true, so the layout's children become direct children of this view and
        // synthetic properties such as numberPad resolve against them.
        LayoutInflater.from(context).inflate(R.layout.bcui_view_pin, this, true)
        // The number pad's height is only known after layout; on small heights the margins get tightened.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            // Compares the pad's height in pixels with 250 dp converted to pixels. Below that, top
            // and bottom margins are removed or reduced to the small dimension.
            if (numberPad!!.height < context.dpToPx(250)) {
                title?.setVerticalMarginsPx(topMargin = 0)
                numberPad?.setVerticalMargins(R.dimen.bcui_margin_small)
                numberPad?.findViewById<ConstraintLayout>(R.id.numberPadView)
                        ?.setVerticalMargins(R.dimen.bcui_margin_small)
                buttonShowPinInfo?.setVerticalMargins(R.dimen.bcui_margin_small)
                button?.setVerticalMarginsPx(bottomMargin = 0)
                buttonTextButton?.setVerticalMarginsPx(bottomMargin = 0)
            }
        } else {
            // The view is not laid out yet, so the same height check runs after the first layout
            // pass instead.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                ) {
                    // The listener removes itself on its first call, so the margin change runs
                    // only once and later layouts cannot shrink the margins again.
                    v.removeOnLayoutChangeListener(this)
                    if (numberPad!!.height < context.dpToPx(250)) {
                        title?.setVerticalMarginsPx(topMargin = 0)
                        numberPad?.setVerticalMargins(R.dimen.bcui_margin_small)
                        numberPad?.findViewById<ConstraintLayout>(R.id.numberPadView)
                                ?.setVerticalMargins(R.dimen.bcui_margin_small)
                        buttonShowPinInfo?.setVerticalMargins(R.dimen.bcui_margin_small)
                        button?.setVerticalMarginsPx(bottomMargin = 0)
                        buttonTextButton?.setVerticalMarginsPx(bottomMargin = 0)
                    }
                }
            })
        }
    }

    // The model's own CompositeDisposable is disposed here too, so its subscriptions end with the
    // view's and are not restored if the same model is assigned again.
    override fun onDetachedFromWindow() {
        viewModel?.dispose()
        disposables.dispose()
        super.onDetachedFromWindow()
    }

    companion object
}
