/*
 * Hosts a web view that the presenter configures from the launch intent. The root view is tinted
 * with the selected club's primary color, and pinch zoom is enabled without on-screen zoom
 * buttons. The back key steps back through the page history and closes the screen only when no
 * history remains. The web view and its timers are paused and resumed along with the activity.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.mvp.contracts.WebViewContract;
import dk.oblarel.venue.mvp.presenters.WebViewPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.webview.VenueWebView;

public class WebViewActivity extends BaseActivity<WebViewContract.PresenterOps> implements WebViewContract.RequiredViewOps
{
    private Toolbar mToolbar;
    private VenueWebView mWebView;

    /**
     * Initializing the presenter.
     */
    @Override
    protected void initializePresenter()
    {
        mPresenter = new WebViewPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter()
    {
    }

    /**
     * Initializing the parent layout.
     */
    @Override
    protected void defineParentLayout()
    {
        mLayoutView = findViewById(R.id.main_content);
        mLayoutView.setBackgroundColor(ClubConfigurationService.Companion.getSelectedClub(this).getPrimaryColorAsColor());
    }

    /**
     * Using the library to send an event to the Google Analytics service
     */
    @Override
    protected void sendToGoogleAnalytics()
    {
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.WEBVIEW_OPEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        mWebView = findViewById(R.id.webView);

        // The whole launch intent goes to the presenter, which reads whatever extras it needs to
        // set up the view.
        mPresenter.initializeWebView(mWebView, getIntent());

        // Built-in zoom turns on pinch zoom; hiding the display controls keeps the overlay zoom
        // buttons off the page.
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without adding any items, so the menu holds no entries.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the page history; only with no history left does it finish the
        // activity. Returning true consumes the key, while every other key goes to the default
        // handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            if (mWebView.canGoBack())
            {
                mWebView.goBack();
            }
            else
            {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // mWebView is assigned in onCreate; the null check covers lifecycle calls made while it is
        // still unset.
        if (mWebView != null)
        {
            mWebView.onPause();
            // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
            // process, not just this one; onResume's resumeTimers restarts them.
            mWebView.pauseTimers();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mWebView != null)
        {
            mWebView.onResume();
            mWebView.resumeTimers();
        }
    }
}
