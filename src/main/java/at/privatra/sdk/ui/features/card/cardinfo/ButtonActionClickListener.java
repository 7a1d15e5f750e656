/*
 * When its view is tapped, runs the optional button action held by the CardInfoView's current view
 * model.
 */
package at.privatra.sdk.ui.features.card.cardinfo;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ButtonActionClickListener implements View.OnClickListener {
    final CardInfoView view;

    @Override
    public final void onClick(View it) {
        // The model is read at click time, so a later setViewModel takes effect. A null model or a
        // null action makes the click a no-op.
        CardInfoViewModel viewModel = this.view.getViewModel();
        if (viewModel != null) {
            Function0<Unit> buttonAction = viewModel.getButtonAction();
            if (buttonAction != null) {
                buttonAction.invoke();
            }
        }

    }

    ButtonActionClickListener(CardInfoView view) {
        this.view = view;
    }
}
