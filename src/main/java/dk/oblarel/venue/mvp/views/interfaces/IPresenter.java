/*
 * Lists the callbacks an Activity forwards to its presenter: lifecycle steps, connection errors,
 * activity results, back presses and menu item clicks. It also inherits global click handling from
 * IGlobalClickListener.
 */
package dk.oblarel.venue.mvp.views.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dk.oblarel.venue.mvp.views.fragments.tabs.common.IGlobalClickListener;

/**
 * Interface defining all the presenter operations for the application.
 */
public interface IPresenter extends IGlobalClickListener {
    void onCreate(Activity activity, Bundle savedInstanceState, Intent intent);

    void onPostCreate(Activity activity, Intent intent);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * Receives the Activity's configuration-change flag, so a presenter can tell a configuration
     * change apart from a final destroy.
     */
    void onDestroy(Activity activity, boolean isChangingConfigurations);

    void onConnectionError();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onMenuItemClick(Activity activity, int itemId);
}
