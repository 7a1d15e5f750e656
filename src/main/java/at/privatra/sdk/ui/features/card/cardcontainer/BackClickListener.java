/*
 * Click handler that reports a tap to the container fragment's view model as a back-button event,
 * ignoring which view was clicked.
 */
package at.privatra.sdk.ui.features.card.cardcontainer;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    final CardContainerFragment fragment;

    @Override
    public final void onClick(View it) {
        // The view model is fetched on each click, not at construction.
        this.fragment.getViewModel().onBackButtonClicked();
    }

    BackClickListener(CardContainerFragment fragment) {
        this.fragment = fragment;
    }
}
