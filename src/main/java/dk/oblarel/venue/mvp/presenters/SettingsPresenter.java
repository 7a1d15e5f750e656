/*
 * Builds and drives a settings screen as a stack of list pages inside a view pager whose swiping
 * is turned off. onPopulateViewPager sets default notification preferences and loads the customer
 * and address configurations from the file cache or, failing that, from the service. It then puts
 * a root page with profile, notification and about sections into a fresh adapter. Tapping an item
 * pushes a child page, saving an edited profile value sends one address update and then pops the
 * page, and back pops pages down to the root. Results that arrive later by callback rebuild the
 * pages from scratch.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.TokenHandler;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.Address;
import dk.oblarel.venue.models.venueapi.AddressConfiguration;
import dk.oblarel.venue.models.venueapi.Customer;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.models.venueapi.UpdateAddressDto;
import dk.oblarel.venue.models.venueapi.WebContentContainer;
import dk.oblarel.venue.models.viewItems.SettingViewItem;
import dk.oblarel.venue.mvp.contracts.SettingsContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.adapters.FlowPagerAdapter;
import dk.oblarel.venue.mvp.views.fragments.SettingsFragment;
import dk.oblarel.venue.services.webcontent.WebContentService;
import dk.oblarel.venue.utils.PhoneInformation;
import dk.oblarel.venue.widget.VenueTextView;
import dk.oblarel.venue.widget.VenueViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.HttpException;

import timber.log.Timber;

public class SettingsPresenter extends BasePresenter<Context, SettingsContract.RequiredViewOps> implements SettingsContract.PresenterOps, SettingsContract.RequiredPresenterModelOps {

    private VenueViewPager mVenueViewPager;
    private SettingsFragment mMainSettingsFragment;
    private FlowPagerAdapter mFlowPagerAdapter;
    /**
     * Used as the number of pages in the pager adapter, so the visible page index is mLevel - 1.
     * It stays 0 until a rebuild or a push sets it, and any value of 1 or less makes back finish
     * the activity.
     */
    private int mLevel;
    /**
     * True from the moment a pop starts scrolling until its delayed removal runs. Back presses are
     * ignored meanwhile, so one page is not removed twice.
     */
    private boolean removing = false;
    /**
     * Both this and mConfigurations must be non-null for the profile section to be built and for a
     * profile value to be saved. Each is filled from the cache or from a service callback.
     */
    private Customer mCustomer;
    private List<AddressConfiguration> mConfigurations;
    /**
     * Kept with mVenueViewPager so that rebuildWithProfile, called from a service callback, can
     * rebuild the pages without being handed them.
     */
    private FragmentManager mFragmentManager;

    public SettingsPresenter(Context context, SettingsContract.RequiredViewOps view) {
        super(context, view);
    }

    @Override
    public void getCustomerFromStorage() {
        // Without a stored token nothing is loaded and mCustomer keeps its current value, so the
        // profile section is left out of the build.
        Token token = TokenHandler.Companion.instance(this.mContext).getJwtToken();

        if (token != null) {
            Customer customerFromStorage = this.mStorageHandler.readFile(Customer.class, "Cache", "User");
            // A cache hit sets mCustomer at once, in time for the profile section of the build
            // that called this method.
            if (customerFromStorage != null) {
                mCustomer = customerFromStorage;
            } else {
                // On a cache miss the customer is fetched by the token's customer id and cached
                // under the same name for later reads. The pages are then rebuilt if the
                // configurations are present too.
                this.mServiceHandler.getCustomer(token.getCustomerId(), new OnGetResponseCallback<Customer>() {
                    @Override
                    public void onSuccess(Customer customer) {
                        SettingsPresenter.this.mStorageHandler.saveFile(Customer.class, customer, "Cache", "User");
                        SettingsPresenter.this.mCustomer = customer;
                        rebuildWithProfile();
                    }

                    @Override
                    public void onError(Throwable t) {
                        Timber.e(t);
                        SettingsPresenter.this.handleRequestOnError(t);
                    }
                });
            }
        } else {
            Timber.e("No customer found in storage");
        }
    }

    /**
     * Follows the same cache-then-service pattern as getCustomerFromStorage, requesting the
     * configurations in the device's language. A cached array is wrapped with Arrays.asList, which
     * gives a fixed-size list backed by that array.
     */
    private void getAddressConfigurations() {
        AddressConfiguration[] addressConfigurationsFromStorage = mStorageHandler.readFile(AddressConfiguration[].class, "Cache", "FILE_ADDRESS_CONFIGURATION");
        if (addressConfigurationsFromStorage != null) {
            mConfigurations = Arrays.asList(addressConfigurationsFromStorage);
        } else {
            mServiceHandler.getAddressConfigurations(Locale.getDefault().getLanguage(), new OnGetResponseCallback<List<AddressConfiguration>>() {
                @Override
                public void onSuccess(List<AddressConfiguration> addressConfigurations) {
                    mConfigurations = addressConfigurations;
                    mStorageHandler.saveFileList(AddressConfiguration.class, mConfigurations, "Cache", "FILE_ADDRESS_CONFIGURATION");
                    rebuildWithProfile();
                }

                @Override
                public void onError(Throwable t) {
                    handleRequestOnError(t);
                }
            });
        }
    }

    /** Pages built before the customer and the address configurations were in memory are built again, with the profile section. */
    private void rebuildWithProfile() {
        // The pager check stops a callback that lands before the first onPopulateViewPager from
        // building anything. Requiring both values means that, when both are fetched, only the
        // later callback rebuilds.
        if (mVenueViewPager != null && mCustomer != null && mConfigurations != null) {
            onPopulateViewPager(mFragmentManager, mVenueViewPager, mContext, null);
            // The rebuild installs an adapter holding only the root page, so any pushed pages are
            // gone and the level is reset to 1.
            mLevel = 1;
        }
    }

    @Override
    public VenueViewPager onPopulateViewPager(FragmentManager fmgr, VenueViewPager viewPager, Context context, VenueTextView title) {

        // -- check and set notification to true or false

        // if notification setting is missing set it to true
        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        // contains is checked instead of writing every time, so a flag the user switched off keeps
        // its value. Each flag defaults to true only while it is missing.
        if(!setting.contains(this.mContext.getString(R.string.shared_allow_notifications))) {
            SharedPreferences.Editor Ed = setting.edit();
            Ed.putBoolean(this.mContext.getString(R.string.shared_allow_notifications), true);
            Ed.apply();
        }

        // if sound notification is missing set it to true
        if(!setting.contains(this.mContext.getString(R.string.shared_allow_sounds))) {
            SharedPreferences.Editor Ed = setting.edit();
            Ed.putBoolean(this.mContext.getString(R.string.shared_allow_sounds), true);
            Ed.apply();
        }

        // if vibrate notification is missing set it to true
        if(!setting.contains(this.mContext.getString(R.string.shared_allow_vibrations))) {
            SharedPreferences.Editor Ed = setting.edit();
            Ed.putBoolean(this.mContext.getString(R.string.shared_allow_vibrations), true);
            Ed.apply();
        }

        // load customer and address configurations into memory
        getCustomerFromStorage();
        // The profile section below is built only if both values are already in memory here.
        // Values that arrive through a later callback build the pages again (rebuildWithProfile).
        getAddressConfigurations();

        // populate setting view items
        List<SettingViewItem> settingsViewItemsMain = new ArrayList<>();

        if(mCustomer != null && mConfigurations != null) {
            List<SettingViewItem> settingsViewItemsProfile = new ArrayList<>();

            // Ids start at 11 and grow with every address, skipped ones included, so an id follows
            // the address's position in the customer's list. With three addresses where the second
            // has no configuration, the items get ids 11 and 13.
            int id = 10;
            for (Address address : mCustomer.getAddress()) {
                id++;
                // The configuration name for the address's field becomes the item label. An
                // address whose field has no configuration, or whose configuration name is empty,
                // is left out.
                String isAllowed = getNameFromField(address.getField(), this.mConfigurations);
                if (isAllowed == null || isAllowed.isEmpty()) {
                    continue;
                }
                settingsViewItemsProfile.add(new SettingViewItem(SettingViewItem.SettingType.editfield, id, isAllowed, address.getValue()));
            }

            // The profile section gets id 1 even when no address qualifies, in which case it has
            // no children.
            settingsViewItemsMain.add(new SettingViewItem(1, this.mContext.getString(R.string.text_setting_title_profile), settingsViewItemsProfile));
        }

        List<SettingViewItem> settingsViewItemsNotifications = new ArrayList<>();
        // The switches read the preferences defaulted above, falling back to true. Ids 21 to 25
        // interleave three switches with two hint rows.
        settingsViewItemsNotifications.add(new SettingViewItem(SettingViewItem.SettingType.switchfield, 21, this.mContext.getString(R.string.text_setting_notification_notification), setting.getBoolean(this.mContext.getString(R.string.shared_allow_notifications), true) ));
        settingsViewItemsNotifications.add(new SettingViewItem(SettingViewItem.SettingType.hintfield, 22, this.mContext.getString(R.string.label_notifications_push), false));
        settingsViewItemsNotifications.add(new SettingViewItem(SettingViewItem.SettingType.switchfield, 23, this.mContext.getString(R.string.text_setting_notification_sound), setting.getBoolean(this.mContext.getString(R.string.shared_allow_sounds), true) ));
        settingsViewItemsNotifications.add(new SettingViewItem(SettingViewItem.SettingType.switchfield, 24, this.mContext.getString(R.string.text_setting_notification_vibrate), setting.getBoolean(this.mContext.getString(R.string.shared_allow_vibrations), true) ));
        settingsViewItemsNotifications.add(new SettingViewItem(SettingViewItem.SettingType.hintfield, 25, this.mContext.getString(R.string.label_notifications_sound_vibration), false));
        settingsViewItemsMain.add(new SettingViewItem(2, this.mContext.getString(R.string.text_setting_title_notification), settingsViewItemsNotifications));

        List<SettingViewItem> settingsViewItemsAbout = new ArrayList<>();

        // Version
        settingsViewItemsAbout.add(new SettingViewItem(SettingViewItem.SettingType.noactionfield, 31, this.mContext.getString(R.string.text_setting_about_version) + " " + PhoneInformation.getInstance(this.mContext).getAppVersion()));

        WebContentContainer webContentContainer = WebContentService.Companion.getWebContent(this.mContext);
        // Each web page item, with ids 32 to 34, appears only when its section, title and html are
        // all present. The html, not the title, becomes the item's value, and the label comes from
        // string resources.
        if(webContentContainer != null) {
            // About
            if(webContentContainer.getAboutApp() != null) {
                if(webContentContainer.getAboutApp().getTitle() != null && webContentContainer.getAboutApp().getHtml() != null) {
                    settingsViewItemsAbout.add(new SettingViewItem(SettingViewItem.SettingType.textviewfield, 32, this.mContext.getString(R.string.text_setting_about_about), webContentContainer.getAboutApp().getHtml()));
                }
            }

            // Terms
            if(webContentContainer.getTerms() != null) {
                if(webContentContainer.getTerms().getTitle() != null && webContentContainer.getTerms().getHtml() != null) {
                    settingsViewItemsAbout.add(new SettingViewItem(SettingViewItem.SettingType.textviewfield, 33, this.mContext.getString(R.string.text_setting_about_terms), webContentContainer.getTerms().getHtml()));
                }
            }

            // Impressum
            if(webContentContainer.getImpressum() != null) {
                if(webContentContainer.getImpressum().getTitle() != null && webContentContainer.getImpressum().getHtml() != null) {
                    settingsViewItemsAbout.add(new SettingViewItem(SettingViewItem.SettingType.textviewfield, 34,this.mContext.getString(R.string.menu_label_impressum), webContentContainer.getImpressum().getHtml()));
                }
            }
        }

        settingsViewItemsMain.add(new SettingViewItem(3, this.mContext.getString(R.string.text_setting_title_about), settingsViewItemsAbout));

        // main settings fragment
        mMainSettingsFragment = SettingsFragment.newInstance(settingsViewItemsMain);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mMainSettingsFragment);

        // A new adapter is made on every call, so calling this again discards any pages pushed
        // before.
        this.mFlowPagerAdapter = new FlowPagerAdapter(fmgr, fragmentList);

        // setup view pager
        viewPager.setAdapter(this.mFlowPagerAdapter);
        // With swiping off, pages change only through setCurrentItem in addSettingFragment and
        // removeSettingFragment.
        viewPager.setPagingEnabled(false);
        // With the single root fragment this limit is 2.
        viewPager.setOffscreenPageLimit(fragmentList.size()+1);
        // These are stored only at the end of a build, so rebuildWithProfile does nothing until a
        // first build has finished.
        mVenueViewPager = viewPager;
        mFragmentManager = fmgr;

        return viewPager;
    }

    /**
     * Returns the first address whose field equals the given one and throws
     * IllegalArgumentException when none does. An address with a null field raises
     * NullPointerException.
     */
    private static Address getAddressFromField(String field, List<Address> addresses) {
        for(Address Address : addresses) {
            if(Address.getField().equals(field)) {
                return Address;
            }
        }
        throw new IllegalArgumentException("Unable to find: " + field);
    }

    /**
     * Maps a stored field to its display name using the first matching configuration. It returns
     * null when none matches, which onPopulateViewPager treats as a reason to skip the address.
     */
    private static String getNameFromField(String name, List<AddressConfiguration> addressConfigurations) {
        for(AddressConfiguration addressConfiguration : addressConfigurations) {
            if(addressConfiguration.getField().equals(name)) {
                return addressConfiguration.getName();
            }
        }
        return null;
    }

    /**
     * Does the reverse of getNameFromField, turning an item's display label back into its field,
     * with the first match winning if two configurations share a name. An unknown label throws,
     * and onSaveSetting catches and reports it.
     */
    private static String getFieldFromName(String field, List<AddressConfiguration> addressConfigurations) {
        for(AddressConfiguration addressConfiguration : addressConfigurations) {
            if(addressConfiguration.getName().equals(field)) {
                return addressConfiguration.getField();
            }
        }
        throw new IllegalArgumentException("Unable to find: " + field);
    }

    @Override
    public void onClickItem(SettingViewItem viewItem) {
        // Null clicks are ignored. A section opens a page listing its children, and a leaf opens a
        // page for that single item.
        if(viewItem != null) {
            if(viewItem.hasChildren()) {
                addSettingFragment(SettingsFragment.newInstance(viewItem.getChildren()));
            } else {
                addSettingFragment(SettingsFragment.newInstance(viewItem, true));
            }
        }
    }

    @Override
    public void onSaveSetting(final SettingViewItem viewItem) {
        Timber.d("Save setting: " + viewItem.getName() + " - " + viewItem.getValue());
        try {
            // Any exception before the request is sent ends in the catch below. That includes an
            // unknown label or a still-null customer or configuration list. The catch logs,
            // reports to Crashlytics and shows a toast, and stays on the page.
            String field = getFieldFromName(viewItem.getName(), this.mConfigurations);
            // The update carries only this one field and value, not the customer's full address
            // list.
            Address Address = new Address();
            Address.setField(field);
            Address.setValue(viewItem.getValue());
            UpdateAddressDto updateAddressDto = new UpdateAddressDto(Address);
            mServiceHandler.updateCustomer(this.mCustomer.getId(), updateAddressDto, new OnGetResponseCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    // A false answer only adds a toast. The page is left in both the success and
                    // the error path.
                    if (!isSuccess) {
                        Toast.makeText(mContext, R.string.general_error_network, Toast.LENGTH_SHORT).show();
                    }
                    goBackFromThisLevel(viewItem);
                }

                @Override
                public void onError(Throwable t) {
                    handleRequestOnError(t);
                    goBackFromThisLevel(viewItem);
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(mContext, R.string.general_error_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For an HTTP error the response body is parsed as the API's error JSON and its message is
     * shown. A body that is missing or cannot be read or parsed falls back to the generic network
     * message, as does any non-HTTP failure.
     */
    private void handleRequestOnError(Throwable t) {
        String errorMessage = this.mContext.getString(R.string.general_error_network);
        if (t instanceof HttpException) {

            try {
                String errorJson = ((HttpException) t).response().errorBody().string();
                dk.oblarel.venue.models.venueapi.Error error = new Gson().fromJson(errorJson, dk.oblarel.venue.models.venueapi.Error.class);
                mViewOps.get().showSnackBar(error.getError());
            } catch (IOException | RuntimeException e) {
                Timber.e(e);
                mViewOps.get().showSnackBar(errorMessage);
            }
        } else {
            mViewOps.get().showSnackBar(errorMessage);
        }
    }

    /**
     * Switch items are toggled in place on the page that holds them, so only other item types pop
     * their page after a save.
     */
    private void goBackFromThisLevel(SettingViewItem viewItem) {
        if(viewItem.getType() != SettingViewItem.SettingType.switchfield) {
            removeSettingFragment();
        }
    }

    /**
     * The adapter's return value becomes the page count, and the pager moves to the last page.
     * From the root alone, a push returns 2 and shows index 1.
     */
    private void addSettingFragment(SettingsFragment settingsFragment) {
        mLevel = this.mFlowPagerAdapter.addItem(settingsFragment);
        Timber.d("addSettingFragment.mLevel: " + mLevel);
        this.mVenueViewPager.setCurrentItem(mLevel-1, true);
    }

    private void removeSettingFragment() {
        // The pager scrolls back first, and the last page is removed 500 ms later, so a page is
        // not dropped while still on screen. With 3 pages the pager goes to index 1, and mLevel
        // then takes the count returned by removeLastItem.
        removing = true;
        this.mVenueViewPager.setCurrentItem(mLevel-2, true);
        Timber.d("removeSettingFragment.mLevel: " + mLevel);
        // remove fragment after animation is done
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLevel = SettingsPresenter.this.mFlowPagerAdapter.removeLastItem();
                removing = false;
            }
        }, 500);
    }

    @Override
    public void onConfigurationChanged(SettingsContract.RequiredViewOps viewOps) {
        // nothing yet
    }

    @Override
    public void onBackPressed(Activity activity) {
        // Back is ignored while a removal is pending. Otherwise it pops a page when more than the
        // root is present, and it finishes the activity at the root or before any page was pushed
        // (mLevel 0).
        if(!removing) {
            if (mLevel > 1) {
                removeSettingFragment();
            } else {
                finishActivity();
            }
        }
    }
}
