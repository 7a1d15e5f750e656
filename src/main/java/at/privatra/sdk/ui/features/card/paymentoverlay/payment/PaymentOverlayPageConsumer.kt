/*
 * Applies each page type from an Rx stream to the payment overlay view by showing or hiding its
 * amount, header, icon, loading container, reload and confirm controls. The amount and header also
 * depend on whether the view model holds an amount, and the message follows the view model's
 * current message. Every call also makes sure the view model's loading fragment is attached to the
 * loading container.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayPaymentViewModel.PageType
import at.privatra.sdk.ui.libraries.com.ebanx.Lib__SwipeButton
import at.privatra.sdk.ui.presentation.extensions.getFragmentManager
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

import com.google.android.material.button.MaterialButton

import io.reactivex.functions.Consumer

internal class PaymentOverlayPageConsumer(
    private val viewModel: PaymentOverlayPaymentViewModel,
    private val view: PaymentOverlayPaymentView
) : Consumer<PageType> {
    override fun accept(type: PageType?) {
        view.findViewById<TextView>(
            R.id.amount
        )?.visibility = type?.let {
            // A null type hides the amount; on the amount page the amount keeps its space but
            // stays invisible until the view model has an amount.
            when (it) {
                PageType.AMOUNT -> if (viewModel.amount == null) View.INVISIBLE else View.VISIBLE
                PageType.CONFIRM -> View.GONE
                PageType.CONFIRMED -> View.VISIBLE
                PageType.RELOAD -> View.GONE
            }
        } ?: View.GONE

        // The header shows only in the case where the amount stays invisible, so on the amount
        // page exactly one of the two is visible.
        view.findViewById<TextView>(
            R.id.headerMessage
        )?.setBooleanVisibility(type == PageType.AMOUNT && viewModel.amount == null)

        view.findViewById<ImageView>(
            R.id.icon
        )?.visibility = type?.let {
            when (it) {
                PageType.AMOUNT -> View.VISIBLE
                PageType.CONFIRM -> View.GONE
                // On the confirmed page the icon stays invisible rather than gone, so it keeps its
                // space while the loading container shows.
                PageType.CONFIRMED -> View.INVISIBLE
                PageType.RELOAD -> View.GONE
            }
        } ?: View.GONE

        view.findViewById<FrameLayout>(
            R.id.loadingContainerOverlayPayment
        )?.setBooleanVisibility(type == PageType.CONFIRMED)

        // This runs on every emission, so the isAdded check keeps the shared loading fragment from
        // being added again; the add is committed at once, so the next emission sees it added.
        // The state-loss variant avoids an exception when an emission arrives after the state was
        // saved.
        if (!viewModel.loadingFragment.isAdded) {
            view.context.getFragmentManager()?.beginTransaction()?.let {
                it.add(R.id.loadingContainerOverlayPayment, viewModel.loadingFragment)
                it.commitNowAllowingStateLoss()
            }
        }

        view.findViewById<MaterialButton>(
            R.id.reloadButton
        )?.setBooleanVisibility(type == PageType.RELOAD)

        view.findViewById<Lib__SwipeButton>(
            R.id.confirmButton
        )?.setBooleanVisibility(type == PageType.CONFIRM)

        // Unlike the other views, the message ignores the page type and reads the view model's
        // current message value.
        view.findViewById<TextView>(
            R.id.message
        )?.setBooleanVisibility(viewModel.message.value.isNullOrBlank().not())
    }
}
