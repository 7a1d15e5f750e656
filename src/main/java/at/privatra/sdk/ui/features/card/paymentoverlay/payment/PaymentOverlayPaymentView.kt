/*
 * Hosts the payment overlay layout and binds a PaymentOverlayPaymentViewModel to it when the
 * viewModel property is set. Fixed values such as the background, amount and header are written
 * once. Page type, message, icon and button text are streamed to consumers, and taps and the swipe
 * confirm feed back into the view model's relays. All subscriptions live until the view is
 * detached, and detaching also disposes the view model.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.view.View
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.libraries.com.ebanx.Lib__OnStateChangeListener
import at.privatra.sdk.ui.libraries.com.ebanx.Lib__SwipeButton
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.google.android.material.button.MaterialButton
import io.reactivex.disposables.CompositeDisposable

internal class PaymentOverlayPaymentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    private val disposables = CompositeDisposable()

    var viewModel: PaymentOverlayPaymentViewModel? = null
        set(value) {
            // Each assignment adds its subscriptions to the same disposables without removing
            // earlier ones, and assigning null only changes the field.
            field = value

            if (value != null) {
                disposables.add(
                    value.pageType
                        .subscribeMain(PaymentOverlayPageConsumer(value, this)),
                )

                // findViewById returns null when the layout lacks an id, so each lookup here is
                // skipped silently rather than failing.
                findViewById<ConstraintLayout>(R.id.root)?.setBackgroundColorRes(value.backgroundColor)
                findViewById<TextView>(R.id.amount)?.text = value.amount
                findViewById<TextView>(R.id.headerMessage)?.text = value.headerMessage
                disposables.add(
                    value.message.subscribeMain(MessageTextConsumer(this)),
                )
                disposables.add(
                    value.icon.subscribeMain(PaymentOverlayIconConsumer(this)),
                )
                disposables.add(
                    value.buttonText.subscribeMain(ButtonTextConsumer(this)),
                )

                findViewById<ConstraintLayout>(R.id.root)?.setOnClickListener(NextClickListener(value))
                findViewById<MaterialButton>(R.id.reloadButton)?.setOnClickListener(ConfirmClickListener(value))
                findViewById<Lib__SwipeButton>(R.id.confirmButton)?.setOnStateChangeListener(
                    object : Lib__OnStateChangeListener {
                        override fun onStateChange(active: Boolean) {
                            // Only the swipe reaching its active state counts as a button click;
                            // the switch back to inactive is ignored.
                            if (active) {
                                value.onButtonClicked.accept(Unit)
                            }
                        }
                    },
                )
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.bcui_view_payment_overlay_payment, this, true)
    }

    override fun onDetachedFromWindow() {
        viewModel?.dispose()
        // clear, unlike dispose, leaves the CompositeDisposable usable, so a later assignment can
        // still add subscriptions to it.
        disposables.clear()

        super.onDetachedFromWindow()
    }

    /**
     * A child view by id, as the Kotlin Android Extensions plugin generated it for the Java
     * callers.
     */
    fun `_$_findCachedViewById`(id: Int): View? = findViewById(id)
}
