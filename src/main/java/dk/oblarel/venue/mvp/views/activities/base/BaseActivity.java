package dk.oblarel.venue.mvp.views.activities.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.ServiceHandler;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;
import dk.oblarel.venue.services.ConnectivityReceiver;

/**
 * Base of the app's screens. It creates the screen's presenter before onCreate returns (or takes
 * back the one kept over a configuration change) and forwards the lifecycle, results, back presses
 * and menu items to it; a screen without a presenter only has the activity's own handling.
 * Subclasses create their presenter, name their parent layout view and log their analytics event.
 */
public abstract class BaseActivity<P extends IPresenter> extends AppCompatActivity implements IRequiredViewOps
{
    protected P mPresenter;
    protected GoogleAnalyticsHandler mAnalytics;
    protected View mLayoutView;
    protected ServiceHandler mServiceHandler;

    /** While the screen is shown, a lost connection (ConnectivityReceiver's broadcast) reaches its presenter. */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A missing extra counts as connected, so only an explicit false reports an error.
            if (mPresenter != null && !intent.getBooleanExtra(ConnectivityReceiver.NETWORK_IS_CONNECTED, true))
                mPresenter.onConnectionError();
        }
    };

    /** Creates mPresenter for a new screen. */
    protected abstract void initializePresenter();

    /** Called when mPresenter was kept over a configuration change. */
    protected abstract void reinitializePresenter();

    /** Sets mLayoutView, right after the content view is set. */
    protected abstract void defineParentLayout();

    protected abstract void sendToGoogleAnalytics();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the presenter is made, so initializePresenter and reinitializePresenter can
        // already use them.
        mAnalytics = GoogleAnalyticsHandler.getInstance(this);
        mServiceHandler = ServiceHandler.getInstance(this);

        // The presenter returned by onRetainCustomNonConfigurationInstance before a configuration
        // change; the same screen class kept it, so the cast to P holds.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null)
        {
            mPresenter = (P) retained;
            reinitializePresenter();
        }
        else
        {
            initializePresenter();
        }
        // This runs before the subclass's own onCreate body, so the presenter cannot use the
        // screen's views yet.
        if (mPresenter != null)
            mPresenter.onCreate(this, savedInstanceState, getIntent());
        // Also before the subclass sets its content view, so this must not touch views.
        sendToGoogleAnalytics();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Returning the presenter keeps it alive across a rotation; onDestroy tells it whether it
        // will be reused.
        return mPresenter;
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Only this int overload calls defineParentLayout; setting the content view in another way
        // leaves mLayoutView unset.
        defineParentLayout();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (mPresenter != null)
            mPresenter.onPostCreate(this, getIntent());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (mPresenter != null)
            mPresenter.onStart(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so only the shown screen reacts, and
        // registrations never pile up.
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityReceiver.NETWORK_CONNECTIVITY_UPDATE));
        if (mPresenter != null)
            mPresenter.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mPresenter != null)
            mPresenter.onStop(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mPresenter != null)
            mPresenter.onDestroy(this, isChangingConfigurations());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter != null)
            mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /** Back pops a fragment from the back stack (a shop category's products) before the presenter gets it. */
    @Override
    public void onBackPressed()
    {
        // With no presenter, or with a fragment on the back stack, the activity's own handling
        // applies.
        if (mPresenter == null || getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            super.onBackPressed();
            return;
        }
        mPresenter.onBackPressed(this);
    }

    /** Home (the toolbar's back arrow) goes back; other items go to the presenter. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Goes through onBackPressed, so the back-stack and presenter rules apply to home as
            // well.
            onBackPressed();
            return true;
        }
        if (mPresenter != null)
            mPresenter.onMenuItemClick(this, item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    public P getPresenter()
    {
        return mPresenter;
    }

    public View getLayoutView()
    {
        return mLayoutView;
    }

    /** The screen's height in pixels. */
    public int getScreenMetrics()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public int getScreenHeight(Context context)
    {
        // The same height as getScreenMetrics, read from the given context's resources.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener)
    {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /** Called before setContentView: the screen waits with its enter transition until its image is shown. */
    public void initActivityTransitions()
    {
        // requestFeature must come before setContentView, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // The enter transition waits until the screen calls supportStartPostponedEnterTransition.
        supportPostponeEnterTransition();
    }

    @Override
    public AppCompatActivity getActivityContext()
    {
        return this;
    }

    @Override
    public void showSnackBar(String s)
    {
        // Falls back to the window's content view when a screen sets no parent layout.
        View view = mLayoutView != null ? mLayoutView : findViewById(android.R.id.content);
        Snackbar.make(view, s, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showKeyboard(View view, boolean focus)
    {
        // Only with focus set does the view request focus; the keyboard opens for the focused
        // view.
        if (focus)
            view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void hideKeyboard()
    {
        View view = getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is hidden.
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onUpdateMessages()
    {
    }

    @Override
    public void onUpdateMenuBasket()
    {
    }

    @Override
    public void onMenuItemClick(View view)
    {
    }
}
