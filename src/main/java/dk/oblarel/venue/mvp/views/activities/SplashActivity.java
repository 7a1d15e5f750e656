/*
 * Launch screen shown while the presenter decides what follows. onCreate shows the splash layout
 * and scans the launch intent's extras: a google.message_id key, which push messages opened from a
 * notification carry, sets the NOTIFICATION_OPENED flag in settings. Every extra is logged with
 * its value and type, and the opening is logged to analytics as app_open.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.os.Bundle;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.SettingsHandler;
import dk.oblarel.venue.mvp.contracts.SplashContract;
import dk.oblarel.venue.mvp.presenters.SplashPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;

import timber.log.Timber;

public class SplashActivity extends BaseActivity<SplashContract.PresenterOps> implements SplashContract.RequiredViewOps
{
    @Override
    protected void initializePresenter()
    {
        mPresenter = new SplashPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter()
    {
    }

    @Override
    protected void defineParentLayout()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Bundle bundle = getIntent().getExtras();
        if (getIntent() != null && bundle != null)
        {
            for (String key : bundle.keySet())
            {
                // Only the key's presence counts; its value is not read, and the flag is set to
                // true on each such launch.
                if (key.equals("google.message_id"))
                    SettingsHandler.setBooleanConfig(this, "NOTIFICATION_OPENED", true);

                Object value = bundle.get(key);
                Timber.d("%s %s (%s", key, value, value.getClass().getName());
            }
        }
    }

    @Override
    protected void sendToGoogleAnalytics()
    {
        mAnalytics.logEvent("app_open", GoogleAnalyticsHandler.ContentType.SPLASH);
    }
}
