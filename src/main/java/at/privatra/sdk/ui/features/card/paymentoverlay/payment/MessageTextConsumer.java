/*
 * Sets each String emitted by an RxJava stream as the text of the message TextView in a
 * PaymentOverlayPaymentView.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment;

import android.widget.TextView;

import at.privatra.sdk.ui.R;

import io.reactivex.functions.Consumer;

final class MessageTextConsumer implements Consumer {
    final PaymentOverlayPaymentView view;

    MessageTextConsumer(PaymentOverlayPaymentView view) {
        this.view = view;
    }

    @Override
    public void accept(Object o) {
        // Any emission of another type fails this cast.
        String text = (String) o;
        TextView message = (TextView)this.view._$_findCachedViewById(R.id.message);
        // If the message view lookup returns null, the text is dropped.
        if (message != null) {
            message.setText(text);
        }

    }
}
