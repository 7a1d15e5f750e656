/*
 * Collects a new user's addresses and password, checks them, and asks the presenter to create the
 * profile, returning the resulting token to the caller. onCreate reads the address configurations
 * from the launching intent, builds a recycler of address fields over them, loads the club's
 * background image and wires the cancel and confirm buttons. Confirm checks the addresses, both
 * password fields and that the two passwords match, then builds a NewCustomer, shows the progress
 * bar and calls the presenter. The outcome arrives through onCreateUserSuccess, which finishes
 * with the token, or onCreateUserFailed, which hides the progress bar and shows the message.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.models.venueapi.AddressConfiguration;
import dk.oblarel.venue.models.venueapi.NewCustomer;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.mvp.contracts.ProfileContract;
import dk.oblarel.venue.mvp.presenters.ProfilePresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.mvp.views.adapters.createprofile.RecyclerProfileAddressAdapter;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.utils.PhoneInformation;
import dk.oblarel.venue.widget.VenueEditText;
import dk.oblarel.venue.widget.VenueTextView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CreateProfileActivity extends BaseActivity<ProfileContract.PresenterOps>
        implements ProfileContract.RequiredViewOps {
    /**
     * Replaced in onCreate by the list carried in the launching intent; the adapter is built over
     * whichever list is held here at that point.
     */
    private List<AddressConfiguration> mAddressConfigs = new ArrayList<>();
    private ProgressBar mProgressBar;
    private VenueTextView mButtonCancel;
    private VenueTextView mButtonConfirm;

    // Address fields
    private RecyclerView mRecycler;
    private RecyclerProfileAddressAdapter mAdapter;
    private VenueEditText mPasswordView;
    private VenueEditText mConfirmPasswordView;

    private Toolbar mToolbar;

    @Override
    protected void initializePresenter() {
        mPresenter = new ProfilePresenter(this, this);
    }

    @Override
    protected void reinitializePresenter() {
        // Unlike initializePresenter, no new presenter is built here; the current one is handed
        // this activity through onConfigurationChanged.
        mPresenter.onConfigurationChanged(this);
    }

    @Override
    protected void defineParentLayout() {
        mLayoutView = findViewById(R.id.main_content);
    }

    @Override
    protected void sendToGoogleAnalytics() {
        // Logs the same create-profile SUCCESS event that onCreateUserSuccess logs.
        mAnalytics.logEvent(
                GoogleAnalyticsHandler.EventType.CREATE_PROFILE,
                GoogleAnalyticsHandler.ParameterType.STATE,
                GoogleAnalyticsHandler.ContentType.SUCCESS);
    }

    /**
     * Activity setup
     * @param savedInstanceState Activity save state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);

        Intent creationIntent = getIntent();
        Bundle creationExtras = creationIntent.getExtras();
        // The address configurations arrive as a parcelable list under CREATE_PROFILE_ADDRESSES
        // and are passed to the address adapter below.
        mAddressConfigs = creationExtras.getParcelableArrayList("CREATE_PROFILE_ADDRESSES");

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null)
        {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // Screen size in pixels, used as the target size for the background image.
        int width = displayMetrics.widthPixels;

        // The selected club's login background is resized to the screen's pixel size, and
        // onlyScaleDown keeps an image smaller than the screen from being enlarged.
        Picasso.get()
                .load(ClubConfigurationService.Companion.getSelectedClub(this)
                        .getLoginBackground())
                .resize(width, height)
                .onlyScaleDown()
                .into((ImageView) findViewById(R.id.activity_create_profile_background_imageview));

        /**
         * Initializing RecyclerView
         */
        // Let the outer layout handle scrolling
        mRecycler = findViewById(R.id.recyclerAddresses);
        mRecycler.setNestedScrollingEnabled(false);
        // Initialize Adapter
        mAdapter = new RecyclerProfileAddressAdapter(mAddressConfigs, this);

        // Setup Inner-Layout
        LinearLayoutManager rLay = new LinearLayoutManager(CreateProfileActivity.this);

        // Set the layout manager to your recycler view
        mRecycler.setLayoutManager(rLay);

        // Set the item animator
        mRecycler.setItemAnimator(new DefaultItemAnimator());

        // Set the adapter
        mRecycler.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

        mPasswordView = findViewById(R.id.passwordEditTextView);
        mConfirmPasswordView = findViewById(R.id.confirmPasswordEditTextView);

        mProgressBar = findViewById(R.id.activity_create_profile_progressbar);

        // Init buttons
        initConfirmButton();
        initCancelButton();
  }

    /**
     * Cancel action
     */
    private void initCancelButton() {
        mButtonCancel = findViewById(R.id.buttonOne);
        mButtonCancel.setText(R.string.button_cancel);
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The CANCELLED event is logged before the presenter handles the cancel, so it is
                // recorded first.
                mAnalytics.logEvent(
                        GoogleAnalyticsHandler.EventType.CREATE_PROFILE,
                        GoogleAnalyticsHandler.ParameterType.STATE,
                        GoogleAnalyticsHandler.ContentType.CANCELLED);
                mPresenter.onCancel();
            }
        });
    }

    /**
     * Create - Save action
     */
    private void initConfirmButton() {
        mButtonConfirm = findViewById(R.id.buttonTwo);
        mButtonConfirm.setText(R.string.button_create_user_create);
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read form data and insert into API
                boolean isPasswordViewValid = mPasswordView.isValid();
                // Both password fields are checked on every tap, before the address check, because
                // their results are read into locals ahead of the combined condition.
                boolean isConfirmPasswordViewValid = mConfirmPasswordView.isValid();
                String passwordString = mPasswordView.getText().toString();
                String confirmPasswordString = mConfirmPasswordView.getText().toString();
                // Addresses are checked first; if any of the three checks fails, the two passwords
                // are never compared.
                if (mAdapter.areAddressesValid() && isPasswordViewValid && isConfirmPasswordViewValid) {
                    // Exact, case-sensitive comparison of the two typed passwords; a mismatch
                    // shows the confirm-password snackbar instead of sending anything.
                    if (passwordString.equals(confirmPasswordString)) {
                        PhoneInformation phoneInfo = PhoneInformation.getInstance(CreateProfileActivity.this);

                        // Device label in the form model, then " - Android - ", then the OS
                        // version, sent with the new customer.
                        String customerdevicename = phoneInfo.getDeviceModel() + " - Android - " + phoneInfo.getOSVersion();
                        NewCustomer mNewCustomer = new NewCustomer(mPasswordView.getText().toString(), "VenueApp", customerdevicename);
                        // The address is taken from what the user typed into the adapter's fields.
                        mNewCustomer.setAddress(mAdapter.getAddressInput());

                        // The progress bar stays visible until onCreateUserFailed hides it or
                        // onCreateUserSuccess finishes the activity.
                        mProgressBar.setVisibility(View.VISIBLE);
                        mPresenter.onCreateUserProfile(mNewCustomer);

                    } else {
                        // Address validation errors are switched on and the whole list is redrawn
                        // so the adapter can mark its fields, even though in this branch the
                        // addresses passed and only the passwords differ.
                        mAdapter.setDoShowValidationErrors(true);
                        mAdapter.notifyDataSetChanged();
                        showSnackBar(getString(R.string.create_user_error_confirm_password));
                    }
                } else {
                    mAdapter.setDoShowValidationErrors(true);
                    mAdapter.notifyDataSetChanged();

                    // This branch shows no snackbar; it marks the fields and records a FAILED
                    // event, while the password-mismatch branch logs no event.
                    mAnalytics.logEvent(
                            GoogleAnalyticsHandler.EventType.CREATE_PROFILE,
                            GoogleAnalyticsHandler.ParameterType.STATE,
                            GoogleAnalyticsHandler.ContentType.FAILED);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Timber.d("onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_spacer, menu);
        return true;
    }

    @Override
    public void onCreateUserSuccess(Token token) {
        mAnalytics.logEvent(
                GoogleAnalyticsHandler.EventType.CREATE_PROFILE,
                GoogleAnalyticsHandler.ParameterType.STATE,
                GoogleAnalyticsHandler.ContentType.SUCCESS);

        Intent i = new Intent();
        // The token goes back under CREATE_PROFILE_RETURN with result code 7210, not RESULT_OK, so
        // the caller must match on that code.
        i.putExtra("CREATE_PROFILE_RETURN", token);
        setResult(7210, i);

        finish();
    }

    @Override
    public void onCreateUserFailed(String message) {
        // Any exception while hiding the progress bar or showing the snackbar is logged and not
        // rethrown, so a failure report does not crash the screen.
        try {
            mProgressBar.setVisibility(View.GONE);
            showSnackBar(message);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
