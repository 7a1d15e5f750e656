/*
 * Listens to card view events and, for a VAS mini app result event, loads that event's result URL
 * into the payment fragment's VAS web view fragment.
 */
package at.privatra.sdk.ui.features.payment;

import at.privatra.sdk.ui.features.card.BCUICardViewEventOnVASMiniAppResult;
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent;

import io.reactivex.functions.Consumer;

final class PaymentVasResultConsumer implements Consumer {
    final BCUiPaymentFragmentImpl fragment;

    PaymentVasResultConsumer(BCUiPaymentFragmentImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        BCUiCardViewEvent it = (BCUiCardViewEvent) o;
        // Other BCUiCardViewEvent types have no effect. This instanceof check guards the downcast
        // used to read getResultUrl.
        if (it instanceof BCUICardViewEventOnVASMiniAppResult) {
            BCUiPaymentFragmentImpl.access$getVasWebViewFragment$p(this.fragment)
                    .load(((BCUICardViewEventOnVASMiniAppResult) it).getResultUrl());
        }

    }
}
