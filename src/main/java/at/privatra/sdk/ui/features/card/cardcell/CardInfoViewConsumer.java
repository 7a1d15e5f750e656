/*
 * Forwards each CardInfoViewModel emitted by an RxJava stream to the cardInfoView of the owning
 * CardCellFragment through setViewModel.
 */
package at.privatra.sdk.ui.features.card.cardcell;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.features.card.cardinfo.CardInfoView;
import at.privatra.sdk.ui.features.card.cardinfo.CardInfoViewModel;

import io.reactivex.functions.Consumer;

final class CardInfoViewConsumer implements Consumer {
    final CardCellFragment fragment;

    CardInfoViewConsumer(CardCellFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        // An emission of any other type fails this cast with a ClassCastException.
        CardInfoViewModel viewModel = (CardInfoViewModel) o;
        CardInfoView cardInfoView = (CardInfoView)this.fragment._$_findCachedViewById(R.id.cardInfoView);
        // If the lookup yields null, the model is not applied, so a missing view never causes a
        // crash here.
        if (cardInfoView != null) {
            cardInfoView.setViewModel(viewModel);
        }

    }
}
