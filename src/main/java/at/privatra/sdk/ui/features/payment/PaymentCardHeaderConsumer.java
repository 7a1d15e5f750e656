/*
 * Passes each CardHeaderViewModel emitted by an RxJava stream to the cardHeader view of the
 * payment fragment. It reaches that fragment through the fragment field of the
 * CardHeaderVisibilityConsumer it holds.
 */
package at.privatra.sdk.ui.features.payment;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderView;
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderViewModel;

import io.reactivex.functions.Consumer;

final class PaymentCardHeaderConsumer implements Consumer {
    final CardHeaderVisibilityConsumer consumer;

    PaymentCardHeaderConsumer(CardHeaderVisibilityConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void accept(Object o) {
        CardHeaderViewModel viewModel = (CardHeaderViewModel) o;
        // The fragment is read from the enclosing consumer on every emission, so that consumer's
        // fragment must be set by then. A null cardHeader lookup skips the update.
        CardHeaderView cardHeader = (CardHeaderView)this.consumer.fragment._$_findCachedViewById(R.id.cardHeader);
        if (cardHeader != null) {
            cardHeader.setViewModel(viewModel);
        }

    }
}
