/*
 * Click handler that reports a tap to the container fragment's view model as a cancel event; the
 * clicked view is not used.
 */
package at.privatra.sdk.ui.features.card.cardcontainer;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final CardContainerFragment fragment;

    @Override
    public final void onClick(View it) {
        // The view model is fetched anew on every click.
        this.fragment.getViewModel().onCancelClicked();
    }

    CancelClickListener(CardContainerFragment fragment) {
        this.fragment = fragment;
    }
}
