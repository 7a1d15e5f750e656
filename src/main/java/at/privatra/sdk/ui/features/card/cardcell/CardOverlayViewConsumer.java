/*
 * Hands each CardOverlayViewModel emitted by an RxJava stream to the cardOverlayView of the owning
 * CardCellFragment through setViewModel.
 */
package at.privatra.sdk.ui.features.card.cardcell;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayView;
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel;

import io.reactivex.functions.Consumer;

final class CardOverlayViewConsumer implements Consumer {
    final CardCellFragment fragment;

    CardOverlayViewConsumer(CardCellFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        // The stream must emit only CardOverlayViewModel values, because any other value fails
        // this cast with a ClassCastException.
        CardOverlayViewModel viewModel = (CardOverlayViewModel) o;
        CardOverlayView cardOverlayView = (CardOverlayView)this.fragment._$_findCachedViewById(R.id.cardOverlayView);
        // A null lookup result skips the update and leaves the emission without effect.
        if (cardOverlayView != null) {
            cardOverlayView.setViewModel(viewModel);
        }

    }
}
