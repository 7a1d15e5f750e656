/*
 * Forwards clicks on a Button to the action in that button's action model, if one is set.
 */
package at.privatra.sdk.ui.presentation.views.button;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ButtonClickListener implements View.OnClickListener {
    final Button button;

    @Override
    public final void onClick(View view) {
        // The action is read on every click, so a changed action applies without registering a new
        // listener.
        Function0<Unit> action = Button.access$getActionModel$p(this.button).getAction();
        if (action != null) {
            Unit invoke = action.invoke();
        }
    }

    ButtonClickListener(Button button) {
        this.button = button;
    }
}
