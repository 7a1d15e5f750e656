/*
 * Pushes each BarcodeViewModel emitted by an RxJava stream into the barcodeView of the owning
 * CardCellFragment by passing it to setViewModel.
 */
package at.privatra.sdk.ui.features.card.cardcell;

import at.privatra.sdk.ui.R;
import at.privatra.sdk.ui.presentation.views.barcode.BarcodeView;
import at.privatra.sdk.ui.presentation.views.barcode.BarcodeViewModel;

import io.reactivex.functions.Consumer;

final class BarcodeViewConsumer implements Consumer {
    final CardCellFragment fragment;

    BarcodeViewConsumer(CardCellFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        // Any emission that is not a BarcodeViewModel fails this cast with a ClassCastException.
        BarcodeViewModel viewModel = (BarcodeViewModel) o;
        BarcodeView barcodeView = (BarcodeView)this.fragment._$_findCachedViewById(R.id.barcodeView);
        // When the view lookup returns null, the emission is dropped instead of raising an error.
        if (barcodeView != null) {
            barcodeView.setViewModel(viewModel);
        }

    }
}
