/*
 * Settings screen whose pages live in a view pager that the presenter fills. defineParentLayout
 * tints the root view with the selected club's primary color. onCreate sets up the toolbar with an
 * up arrow and then passes the fragment manager, pager, context and toolbar title view to the
 * presenter. Each onResume refreshes the basket and message indicators and empties the shared
 * message map.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.MessagesHandler;
import dk.oblarel.venue.mvp.contracts.SettingsContract;
import dk.oblarel.venue.mvp.presenters.SettingsPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueTextView;
import dk.oblarel.venue.widget.VenueViewPager;

public class SettingsActivity extends BaseActivity<SettingsContract.PresenterOps> implements SettingsContract.RequiredViewOps
{
    private Toolbar mToolbar;
    private VenueViewPager mViewPager;

    /**
     * Initializing the presenter.
     */
    @Override
    protected void initializePresenter()
    {
        mPresenter = new SettingsPresenter(this, this);
    }

    /**
     * Initializing the parent layout.
     */
    @Override
    protected void defineParentLayout()
    {
        mLayoutView = findViewById(R.id.main_content);
        // The club color is stored as a string and parsed here; Color.parseColor throws
        // IllegalArgumentException for text it does not recognise, such as a missing leading # on
        // a hex value.
        mLayoutView.setBackgroundColor(Color.parseColor(ClubConfigurationService.Companion.getSelectedClub(this).getPrimaryColor()));
    }

    /**
     * Using the library to send an event to the Google Analytics service
     */
    @Override
    protected void sendToGoogleAnalytics()
    {
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.SETTINGS);
    }

    /**
     * onCreate method for the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null)
        {
            ab.setDisplayHomeAsUpEnabled(true);
            // The built-in title is hidden; the separate toolbarTitle view is the one handed to
            // the presenter below.
            ab.setDisplayShowTitleEnabled(false);
        }

        VenueTextView toolbarTitle = findViewById(R.id.toolbarTitle);
        mViewPager = findViewById(R.id.viewpager);

        // Page creation is delegated entirely to the presenter; this activity holds only the pager
        // reference, not any page state.
        mPresenter.onPopulateViewPager(getSupportFragmentManager(), mViewPager, getActivityContext(), toolbarTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, so the menu basket and message
        // indicators stay current after visiting other screens.
        onUpdateMenuBasket();
        onUpdateMessages();
        // MessagesHandler.mViewMessageMap is a static map shared across screens; clearing it here
        // discards whatever entries it held from earlier screens.
        MessagesHandler.mViewMessageMap.clear();
    }

    @Override
    protected void reinitializePresenter() {
    }
}
