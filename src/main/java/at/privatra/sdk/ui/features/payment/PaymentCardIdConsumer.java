/*
 * Hands each non-null card id emitted by an RxJava stream to the fragment's VAS web view fragment
 * through setCurrentCardId.
 */
package at.privatra.sdk.ui.features.payment;

import io.reactivex.functions.Consumer;

final class PaymentCardIdConsumer implements Consumer {
    final BCUiPaymentFragmentImpl fragment;

    PaymentCardIdConsumer(BCUiPaymentFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        String cardId = (String) o;
        // This consumer leaves the web view fragment's card id untouched for a null id.
        if (cardId != null) {
            BCUiPaymentFragmentImpl.access$getVasWebViewFragment$p(this.fragment).setCurrentCardId(cardId);
        }

    }
}
