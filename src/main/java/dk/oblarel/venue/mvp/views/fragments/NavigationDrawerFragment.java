package dk.oblarel.venue.mvp.views.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.squareup.picasso.Picasso;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.Customer;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.utils.ScreenUtil;
import dk.oblarel.venue.widget.VenueImageView;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * The key names are persisted, so renaming PREF_USER_LEARNED_DRAWER drops the stored flag for
     * existing installs and the drawer counts as unseen again.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    private static int SLIDING_MENU_WIDTH;
    /**
     * Holds the menu item views by their child index in the items container. Because the list is
     * cleared only when the view is recreated, a second addItems call on the same view finds slot 0
     * occupied and throws.
     */
    private final ArrayList mItems = new ArrayList();
    private VenueImageView mAppLogo;
    private VenueTextView mProfileName;
    private VenueTextView mProfileEmail;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    // indicating whether the user has seen the navigation drawer before and
    // will thus not be shown it again by default
    private boolean mUserLearnedDrawer;
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false on first run, before the drawer has ever been opened.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    /**
     * Set the items in the nav menu.
     *
     * @param itemsContainer A LinearLayout which should contain the menu items
     */
    public <T extends AppCompatActivity & OnNavigationDrawerItemClickListener> void addItems(LinearLayout itemsContainer) {
        // Attach a click listener to each of the views in the menu to fire the
        // onNavigationDrawerItemClick callback in the containing Activity
        final T activity = (T) getActivity();
        // mAppLogo must already be bound, which is why onCreateView looks it up before calling
        // addItems. Because of erasure, T is checked only as AppCompatActivity at the cast. An
        // activity lacking OnNavigationDrawerItemClickListener fails with ClassCastException on
        // the first click, not here.
        mAppLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onNavigationDrawerItemClick(v);
            }
        });
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            if (i < mItems.size() && mItems.get(i) != null) {
                throw new RuntimeException("Attempted to add menu item to already occupied possition " + i);
            }
            final View childAt = itemsContainer.getChildAt(i);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onNavigationDrawerItemClick(v);
                }
            });
            // During a single pass i always equals the list size, so this insert appends.
            mItems.add(i, childAt);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SLIDING_MENU_WIDTH = ScreenUtil.dpToPixel(getActivity(), (int) getResources().getDimension(R.dimen.navigation_drawer_width));

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        mAppLogo = rootView.findViewById(R.id.menu_app_logo);
        mProfileName = rootView.findViewById(R.id.menu_item_name);
        mProfileEmail = rootView.findViewById(R.id.menu_item_email);

        // If the selected club cannot be read, the background and logo keep their layout defaults.
        // The failure is only logged, and the menu items below are still wired.
        try {
            ClubConfiguration selectedClub = ClubConfigurationService.Companion.getSelectedClub(getActivity());
            rootView.setBackground(selectedClub.getPrimarySecondaryGradientDrawable(getActivity()));
            Picasso picasso = Picasso.get();
            picasso.load(selectedClub.getLogo())
                    .into(mAppLogo);
        } catch (Exception e) {
            // May occur if user logged out and re-opened the app
            Timber.w("User probably logged out and re-opened the app");
            Timber.w(e);
         }

        LinearLayout itemsContainer = rootView.findViewById(R.id.menu_items_container);
        mItems.clear();
        // Runs after mAppLogo is assigned above, since addItems attaches a listener to it.
        addItems(itemsContainer);

        return rootView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId     The android:id of this fragment in its activity's layout.
     * @param drawerLayout   The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Requires that the activity's view already contains fragmentId. That view is what
        // isDrawerOpen queries.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // returns null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // apply writes asynchronously. The in-memory flag above already prevents a
                    // repeat write in this session.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the layout pass so the indicator reflects the drawer state restored
                // from the previous instance.
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the selected position is persisted. The learned-drawer flag lives in shared
        // preferences instead.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mDrawerToggle exists only after setUp, so setUp must have run before configuration
        // changes or menu selections reach this fragment.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the navigation drawer.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Closes the navigation drawer.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    public void setCustomer(Customer customer) {
        // customer must be non-null. Both fields are taken from it directly.
        mProfileName.setText(customer.getName());
        mProfileEmail.setText(customer.getEmail());
    }

    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface OnNavigationDrawerItemClickListener {
        void onNavigationDrawerItemClick(View view);
    }
}
