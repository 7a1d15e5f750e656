/*
 * Applies each String emitted by an RxJava stream as the label of both the reloadButton and the
 * swipe confirmButton of a PaymentOverlayPaymentView, so both show the same text.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.libraries.com.ebanx.Lib__SwipeButton;

import com.google.android.material.button.MaterialButton;

import io.reactivex.functions.Consumer;

final class ButtonTextConsumer implements Consumer {
    final PaymentOverlayPaymentView view;

    ButtonTextConsumer(PaymentOverlayPaymentView view) {
        this.view = view;
    }

    @Override
    public void accept(Object o) {
        // Any non-String emission fails this cast with a ClassCastException.
        String text = (String) o;
        // Each button is looked up and null-checked on its own, so a missing reload button still
        // lets the confirm button be updated.
        MaterialButton reloadButton = (MaterialButton)this.view._$_findCachedViewById(R.id.reloadButton);
        if (reloadButton != null) {
            reloadButton.setText(text);
        }

        Lib__SwipeButton confirmButton = (Lib__SwipeButton)this.view._$_findCachedViewById(R.id.confirmButton);
        if (confirmButton != null) {
            confirmButton.setText(text);
        }

    }
}
