/*
 * Presenter for the main screen. It builds one tab fragment for each tab configuration of the
 * selected club and hosts them in a pager, wires the navigation drawer to the impressum dialog,
 * logout and settings, loads the customer shown in the drawer, fetches push messages into the
 * message store and routes activity results. The fragment list filled by onPopulateViewPager is
 * shared state: the page listener, reloadTab and the web-view result forwarding all index or scan
 * it, so they find no tabs until the pager has been populated. Calls back to the screen go through
 * mViewOps, which onConfigurationChanged rebinds to the recreated view.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.MessagesHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.handlers.TokenHandler;
import dk.oblarel.venue.models.datamodels.SeenEvents;
import dk.oblarel.venue.models.datamodels.User;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.Customer;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Event;
import dk.oblarel.venue.models.venueapi.Message;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.models.venueapi.config.TabConfiguration;
import dk.oblarel.venue.models.venueapi.config.TabType;
import dk.oblarel.venue.mvp.contracts.MainActivityContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.SettingsActivity;
import dk.oblarel.venue.mvp.views.adapters.FlowPagerAdapter;
import dk.oblarel.venue.mvp.views.dialogs.VenueMessageDialog;
import dk.oblarel.venue.mvp.views.fragments.NavigationDrawerFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.IReloadableTabFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.common.IGlobalClickListener;
import dk.oblarel.venue.mvp.views.fragments.tabs.main.MainFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.sellable.SellableFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.sellablecategories.SellableCategoriesContainerFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.ticket.TicketFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.voucher.VoucherFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.wallet.WalletFragment;
import dk.oblarel.venue.mvp.views.fragments.tabs.webview.WebViewFragment;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.widget.VenueViewPager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Presenter component of the MVP pattern for MainActivity
 */
public class MainActivityPresenter extends BasePresenter<Context, MainActivityContract.RequiredViewOps>
        implements MainActivityContract.PresenterOps, MainActivityContract.RequiredPresenterModelOps,
        MainActivityContract.FragmentOps, IGlobalClickListener {

    /**
     * List of Fragments
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Constructor for MainActivityPresenter.
     *
     * @param context    MainActivity Context.
     * @param activity Reference to activity. <br/>
     *                    NOTE: Make sure to use Interface Required Presenter/View Ops to access Context safely
     *                    from the Presenter-aspect and vice versa.
     */
    public MainActivityPresenter(Context context, MainActivityContract.RequiredViewOps activity) {
        // Hands both to the base presenter, which holds the context and the view reference used
        // throughout as mContext and mViewOps.
        super(context, activity);
    }

    /**
     * Handles the intent passed on from the View after creation.
     *
     * @param activity         Allows access to the Activity
     * @param intent           The Intent used to start the activity
     */
    @Override
    public void onPostCreate(Activity activity, Intent intent) {
        // The user extra is optional; when it is absent, an empty name is logged instead of
        // failing, and nothing else is done with the intent.
        User loggedInUser = intent.getParcelableExtra("USER");
        String userName = loggedInUser != null ? loggedInUser.getName() : "";
        Timber.d("Logged in as: " + userName + " via " + intent.getStringExtra("LOGIN_TYPE"));
    }

    @Override
    public void onConfigurationChanged(MainActivityContract.RequiredViewOps requiredViewOps) {
        // Rebinding the weak reference to the new view makes later mViewOps.get() calls reach the
        // recreated activity rather than the destroyed one.
        mViewOps = new WeakReference<>(requiredViewOps);
    }

    @Override
    public void onNavigationDrawerItemClick(NavigationDrawerFragment navigationDrawerFragment, View view) {
        view.getId();
        // Dispatches on the clicked menu item's id; ids other than the three handled cases fall
        // through and do nothing.
        switch (view.getId()) {
            case R.id.menu_item_impressum:
                final VenueMessageDialog venueMessageDialog = VenueMessageDialog.newInstance(mContext
                                .getString(R.string.menu_label_impressum),
                        mContext.getString(R.string.impressum_string));

                // The dialog's left button only dismisses it; the dialog is final so that this
                // anonymous listener can capture it.
                venueMessageDialog.setOnLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        venueMessageDialog.dismiss();
                    }
                });
                venueMessageDialog.show(mContext.getFragmentManager(), "");
                break;
            case R.id.menu_item_logout:
                logout();
                break;
            case R.id.menu_item_settings:
                startActivity(SettingsActivity.class);
                break;
        }
    }

    @Override
    public void setupNavigationController(final NavigationDrawerFragment navigationDrawer, DrawerLayout drawerLayout) {
        navigationDrawer.setUp(R.id.navigation_drawer, drawerLayout);
        // Without a stored JWT there is no customer id to request, so the else branch logs out
        // straight away.
        Token token = TokenHandler.Companion.instance(mContext).getJwtToken();
        if(token!=null) {
            // On success the customer is cached under "Cache"/"User" before being shown in the
            // drawer; any failure of this request also logs out.
            mServiceHandler.getCustomer(token.getCustomerId(), new OnGetResponseCallback<Customer>() {
                @Override
                public void onSuccess(Customer customer) {
                    mStorageHandler.saveFile(Customer.class, customer, "Cache", "User");
                    navigationDrawer.setCustomer(customer);
                }

                @Override
                public void onError(Throwable t) {
                    logout();
                }
            });
        }else{
            logout();
        }
    }

    /**
     * Maps each tab type to a new fragment. Most types receive their configuration, but the
     * sellables and sellable-categories tabs are built without it, and an unrecognised type
     * throws, which makes pager setup fail.
     */
    private static Fragment tabNewInstanceFromConfiguration(TabConfiguration configuration) {
        switch (configuration.getType()) {
            case main:
                return MainFragment.newInstance(configuration);
            case tickets:
                return TicketFragment.newInstance(configuration);
            case vouchers:
                return VoucherFragment.newInstance(configuration);
            case sellables:
                return SellableFragment.newInstance(null);
            case wallet:
                return WalletFragment.newInstance(configuration);
            case webview:
                return WebViewFragment.newInstance(configuration);
            case sellableCategories:
                return SellableCategoriesContainerFragment.newInstance();
            default:
                throw new UnsupportedOperationException("Unknown tab type: " + configuration.getType());
        }
    }

    @Override
    public VenueViewPager onPopulateViewPager(FragmentManager fm, VenueViewPager viewPager, Context context) {

        // Appends one fragment per configured tab in configuration order, so a fragment's index
        // equals its tab's index. The page listener relies on this when it looks up the tab type
        // by position.
        for(TabConfiguration tabConfiguration : ClubConfigurationService.Companion.getSelectedClub(mContext).getTabs()) {
            mFragments.add(tabNewInstanceFromConfiguration(tabConfiguration));
        }

        viewPager.setAdapter(new FlowPagerAdapter<>(fm, mFragments));
        // A limit equal to the tab count keeps every tab fragment alive, so reloadTab and the
        // forwarded web-view results act on fragments that still exist.
        viewPager.setOffscreenPageLimit(mFragments.size());
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Fragment fragment = mFragments.get(position);
                final TabType type = ClubConfigurationService.Companion
                        .getSelectedClub(mContext).getTabs().get(position).getType();

                // This runs on every onPageScrolled callback for the tickets position, not only
                // once on selection. For each cached owned event whose id is missing from the seen
                // ids, the id is added; for example, owned events 4 and 7 with seen ids [4] give
                // [4, 7], and a second pass adds nothing.
                if (type == TabType.tickets) {
                    // Mark all events currently owned as seen
                    StorageHandler storageHandler = StorageHandler.getInstance(mContext);
                    SeenEvents seenEvents =
                            storageHandler.readFile(SeenEvents.class, "Cache", "SeenEvents");
                    CustomerProducts customerProducts =
                            storageHandler.readFile(CustomerProducts.class,
                                    "Cache", "CustomerProducts");
                    // If either cached file is missing, no ids are added. The seen list is still
                    // saved back whenever it exists, even if it is unchanged.
                    if (customerProducts != null && seenEvents != null) {
                        for (Event event : customerProducts.getAllEvents()) {
                            boolean hasSeen = false;

                            for (Integer id : seenEvents.getSeenIds()) {
                                if (id.equals(event.getId())) {
                                    hasSeen = true;
                                }
                            }

                            if (!hasSeen) {
                                seenEvents.getSeenIds().add(event.getId());
                            }
                        }
                    }
                    if (seenEvents != null) {
                        storageHandler.saveFile(SeenEvents.class, seenEvents, "Cache", "SeenEvents");
                    }

                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return viewPager;
    }

    @Override
    public void onConnectionError() {
        super.onConnectionError();
        // The base presenter handles the error first, then the view is told.
        mViewOps.get().onConnectionError();
    }

    /**
     * Asks the view to bring back the views hidden while scrolling a list.
     */
    @Override
    public void showViewsWhenListScroll() {
        mViewOps.get().showViewsWhenListScroll();
    }

    /**
     * Asks the view to hide views while scrolling a list - the opposite of <code>showViewsWhenListScroll()</code>.
     */
    @Override
    public void hideViewsWhenListScroll() {
        mViewOps.get().hideViewsWhenListScroll();
    }

    @Override
    public void loadPushMessages() {
        // The query window runs from three months before now to three months after, taken in UTC
        // and formatted as year-month-day hours:minutes:seconds with US digits.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        cal.add(Calendar.MONTH, -3);
        String start = formatter.format(cal.getTime());
        // This adds six months to the calendar already moved back, so end is three months ahead of
        // now. Calendar clamps days: starting on the 31st with a 30-day month three months back,
        // start falls on the 30th and end on the 30th as well.
        cal.add(Calendar.MONTH, 6);
        String end = formatter.format(cal.getTime());


        mServiceHandler.getPushMessages(start, end, new OnGetResponseCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> data) {
                // Each received message is copied with only its sent time, title and body, marked
                // unread and not deleted, then added to the shared message store. Other server
                // fields are not carried over.
                for (Message m : data) {
                    Message msg = new Message();
                    msg.setSentTime(m.getSentTime());
                    msg.setTitle(m.getTitle());
                    msg.setBody(m.getBody());
                    msg.setRead(false);
                    msg.setDeleted(false);
                    MessagesHandler.getInstance(mContext).getMessages().addToMessages(msg, mContext);
                }
                // The view is notified once after the whole list is stored, even when the list is
                // empty.
                mViewOps.get().newMessagesReceived();
            }

            @Override
            public void onError(Throwable t) {
                // A failed fetch is only logged; the view is not told and the message store is
                // left as it was.
                Timber.d(" MainActivityPresenter loadPushMessages ERROR");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while handling a result is caught and logged, so the base presenter's
        // onActivityResult below still runs.
        try {
            // For this request the view is notified only when the result code is 1212; other
            // result codes are ignored.
            if (requestCode == 1221) {
                if (resultCode == 1212) {
                    mViewOps.get().onActivityReturn();
                }
            } else if (requestCode == 8000 && data != null) {
                // Result of lending or reclaiming a season card
                boolean result = data.getBooleanExtra("GAMEPRODUCT_EXTRAS_RESULT", false);
                View rootView = mContext.getWindow().getDecorView();

                // The result code picks between the lend and reclaim messages, and the boolean
                // extra picks success or error. A missing extra defaults to false and so shows the
                // error text, while any other result code shows no snackbar.
                if (resultCode == 8001) {
                    if (result) {
                        Snackbar.make(rootView, R.string.lend_season_card_success, Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(rootView, R.string.lend_season_card_error, Snackbar.LENGTH_SHORT).show();
                    }
                } else if (resultCode == 8002) {
                    if (result) {
                        Snackbar.make(rootView, R.string.reclaim_season_card_success, Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(rootView, R.string.reclaim_season_card_error, Snackbar.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 10000) {
                // The same request code, result code and data are forwarded to every web-view tab;
                // with no such tab, nothing happens.
                List<WebViewFragment> webViewFragments = findWebViewFragments();

                for (WebViewFragment fragment : webViewFragments) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
            Timber.w(e);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scans the tab fragments in order and keeps the web-view ones; the result is empty before the
     * pager is populated.
     */
    private List<WebViewFragment> findWebViewFragments() {
        List<WebViewFragment> webViewFragments = new ArrayList<>();

        for(Fragment fragment : mFragments) {
            if (fragment instanceof WebViewFragment) {
                webViewFragments.add((WebViewFragment) fragment);
            }
        }

        return webViewFragments;
    }

    /**
     * Reloads the data in the tab at the specified position
     * @param position The position of the tab to reload data in
     */
    @Override
    public void reloadTab(int position) {
        // A position at or beyond the tab count is only logged as an error. A tab that does not
        // implement IReloadableTabFragment gets a warning and is not reloaded.
        if (mFragments != null && mFragments.size() > position) {
            Fragment fragment = mFragments.get(position);
            if (fragment instanceof IReloadableTabFragment) {
                final IReloadableTabFragment f = (IReloadableTabFragment)fragment;
                f.reload();
            } else {
                Timber.w("Cannot reload tab at position %s - tab does not implement IReloadableTabFragment", position);
            }
        } else {
            Timber.e("Unable to reload tab at position %s", position);
        }
    }
}
