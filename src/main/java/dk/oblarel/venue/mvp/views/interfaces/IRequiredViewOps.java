/*
 * Operations a presenter calls back on its view: the activity context, snackbar messages, keyboard
 * control, refreshes of messages and the menu basket, and menu item clicks.
 */
package dk.oblarel.venue.mvp.views.interfaces;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Interface defining ops needed by the presenter
 */
public interface IRequiredViewOps {
    AppCompatActivity getActivityContext();

    void showSnackBar(String s);

    void showKeyboard(View view, boolean focus);

    void hideKeyboard();

    void onUpdateMessages();

    void onUpdateMenuBasket();

    void onMenuItemClick(View view);
}
