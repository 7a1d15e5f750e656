/*
 * Builds the dashboard in onCreate and then routes taps, intents and presenter callbacks into it.
 * BaseActivity.onCreate creates or restores mPresenter first. The presenter then fills the view
 * pager, and one bottom bar button is added for each tab of the selected club. Tab taps, a wallet
 * refresh extra and returns from other screens all end in selectTab or mPresenter.reloadTab with a
 * pager position, so pager pages and bar buttons share one index. The messages badge is recomputed
 * from MessagesHandler's unread count on resume and when new messages arrive.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.BasketHandler;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.MessagesHandler;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.User;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;
import dk.oblarel.venue.mvp.contracts.MainActivityContract;
import dk.oblarel.venue.mvp.presenters.MainActivityPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.mvp.views.fragments.NavigationDrawerFragment;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.BottomBarButton;
import dk.oblarel.venue.widget.BottomButtonBar;
import dk.oblarel.venue.widget.ImageViewWithIndicator;
import dk.oblarel.venue.widget.VenueViewPager;

import java.util.List;

/**
 * The dashboard: the club's tabs in a pager with a bar of tab buttons, the navigation drawer
 * (settings, impressum, logout) and the messages badge.
 */
public class MainActivity extends BaseActivity<MainActivityContract.PresenterOps>
        implements MainActivityContract.RequiredViewOps, NavigationDrawerFragment.OnNavigationDrawerItemClickListener
{
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private VenueViewPager mViewPager;
    private BottomButtonBar mBottomButtonBar;
    /**
     * Set in onCreate; handleIndicator reads it, so the badge can only be updated once onCreate
     * has run.
     */
    private ImageViewWithIndicator mMessagesButton;
    private User mUser;

    @Override
    protected void initializePresenter()
    {
        // Called from BaseActivity.onCreate when no presenter was kept over a configuration
        // change.
        mPresenter = new MainActivityPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter()
    {
        // Called instead of initializePresenter when BaseActivity got the old presenter back; the
        // kept presenter is told about this new activity instance.
        mPresenter.onConfigurationChanged(this);
    }

    @Override
    protected void defineParentLayout()
    {
        // BaseActivity.setContentView calls this right after inflating, so main_content exists
        // here; showSnackBar anchors its snackbars to this view.
        mLayoutView = findViewById(R.id.main_content);
    }

    @Override
    protected void sendToGoogleAnalytics()
    {
        // Logged once per creation, from BaseActivity.onCreate.
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.FRONTPAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // After this call mPresenter is set, which every mPresenter call below relies on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // the home button is the drawer toggle's button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mMessagesButton = findViewById(R.id.toolbarMessages);
        mMessagesButton.setOnClickListener(this::onMenuItemClick);
        View basketButton = findViewById(R.id.toolbarBasket);
        basketButton.setOnClickListener(this::onMenuItemClick);
        // The basket button shows only when the selected club enables it; GONE also takes it out
        // of the toolbar's layout.
        basketButton.setVisibility(ClubConfigurationService.Companion.getSelectedClub(this).getEnabledBasket() ? View.VISIBLE : View.GONE);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

        mViewPager = findViewById(R.id.viewpager);
        // The presenter fills the pager; button i added below selects page i, so pages are
        // expected in the order of club.getTabs().
        mPresenter.onPopulateViewPager(getSupportFragmentManager(), mViewPager, this);

        ClubConfiguration club = ClubConfigurationService.Companion.getSelectedClub(this);
        mBottomButtonBar = findViewById(R.id.bottomButtonBar);
        mBottomButtonBar.setSelectedColor(club.getTabBarSelectedColorAsColor());
        mBottomButtonBar.setUnselectedColor(club.getTabBarUnselectedColorAsColor());
        List<TabConfiguration> tabs = club.getTabs();
        for (int i = 0; i < tabs.size(); i++)
        {
            // A copy the lambda can capture, since i changes; e.g. the third button calls
            // onTabClick(2).
            final int position = i;
            BottomBarButton button = new BottomBarButton(this, tabs.get(i));
            button.setOnClickListener(v -> onTabClick(position));
            mBottomButtonBar.addButton(button);
        }
        // The first button is marked active, matching the pager's first page.
        mBottomButtonBar.setCurrentlyActiveButton(0);

        mPresenter.loadPushMessages();
        // Runs after the pager and bar exist, because a wallet refresh extra selects a tab.
        handleExtras(getIntent());
        // last: without a token the presenter logs out, which leaves no club to read above
        mPresenter.setupNavigationController(mNavigationDrawerFragment, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /** Home opens and closes the drawer (its toggle) instead of going back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Overrides BaseActivity, which would treat home as back; the drawer fragment decides
            // and its result is returned.
            return mNavigationDrawerFragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Later getIntent calls then see this intent instead of the one that created the activity.
        setIntent(intent);
        handleExtras(intent);
    }

    /**
     * A notification's title and message are shown in a dialog; FRAGMENT_WALLET=refresh selects
     * the wallet tab and reloads it.
     */
    private void handleExtras(Intent intent)
    {
        String title = intent.getStringExtra("NOTIFICATION_TITLE");
        String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
        // The dialog needs both extras; with either one missing nothing is shown.
        if (title != null && message != null)
        {
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.button_ok, null).show();
        }
        // Calling equals on the literal also handles a missing extra, which gives null.
        if ("refresh".equals(intent.getStringExtra("FRAGMENT_WALLET")))
        {
            List<TabConfiguration> tabs = ClubConfigurationService.Companion.getSelectedClub(this).getTabs();
            // The loop does not stop at a match, so every wallet tab is selected and reloaded and
            // the last one stays shown; e.g. tabs news, wallet, shop give selectTab(1) and
            // reloadTab(1).
            for (int i = 0; i < tabs.size(); i++)
            {
                if (tabs.get(i).getType() == dk.oblarel.venue.models.venueapi.config.TabType.wallet)
                {
                    selectTab(i);
                    mPresenter.reloadTab(i);
                }
            }
        }
    }

    /** Tapping the current tab again reloads it. */
    private void onTabClick(int position)
    {
        // E.g. on page 2, tapping button 2 reloads that page and tapping button 0 switches to page
        // 0.
        if (mViewPager.getCurrentItem() == position)
        {
            mPresenter.reloadTab(position);
        }
        else
        {
            selectTab(position);
        }
    }

    private void selectTab(int position)
    {
        // false jumps without the scroll animation; the bar is set explicitly next to the pager.
        mViewPager.setCurrentItem(position, false);
        mBottomButtonBar.setCurrentlyActiveButton(position);
    }

    /**
     * Public: MessagesHandler calls it to refresh the badge after the inbox changed.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // handleIndicator ignores its arguments.
        handleIndicator(null, null);
    }

    @Override
    public void onNavigationDrawerItemClick(View view)
    {
        mPresenter.onNavigationDrawerItemClick(mNavigationDrawerFragment, view);
    }

    @Override
    public void startVoucherClaimActivity(Onclick onclick)
    {
        Intent intent = new Intent(this, VoucherClaimActivity.class);
        intent.putExtra("VOUCHER_ID", onclick.getId());
        // The result arrives through BaseActivity.onActivityResult at the presenter, with request
        // code 1221.
        startActivityForResult(intent, 1221);
    }

    @Override
    public void onMenuItemClick(View view)
    {
        // Both toolbar buttons share this listener; the view id picks the action.
        if (view.getId() == R.id.toolbarMessages)
        {
            MessagesHandler.openMessagesView(this, MessagesHandler.getInstance(this).getMessages());
        }
        else if (view.getId() == R.id.toolbarBasket)
        {
            BasketHandler.getInstance().openBasketView(this);
        }
    }

    @Override
    public void setUser(User user)
    {
        mUser = user;
    }

    @Override
    public void onActivityReturn()
    {
        // Reloads the page that is shown when another screen returns.
        mPresenter.reloadTab(mViewPager.getCurrentItem());
    }

    @Override
    public void onConnectionError()
    {
        showSnackBar(getString(R.string.general_error_network));
    }

    @Override
    public void onLoadDataError()
    {
        showSnackBar(getString(R.string.general_error_network));
    }

    @Override
    public void newMessagesReceived()
    {
        handleIndicator(null, null);
    }

    /** The badge on the messages button shows while there are unread messages. */
    @Override
    public void handleIndicator(Integer lastMessageId, Boolean hasReadMessage)
    {
        // The badge shows when the unread count is above 0; the arguments are not used.
        mMessagesButton.showIndicator(MessagesHandler.getInstance(this).getUnreadMessages() > 0);
    }

    @Override
    public void showViewsWhenListScroll()
    {
        mBottomButtonBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideViewsWhenListScroll()
    {
        // GONE rather than INVISIBLE also gives up the bar's layout space.
        mBottomButtonBar.setVisibility(View.GONE);
    }
}
