/*
 * Styles the login screen from the selected club's configuration and routes each button and link
 * to LoginPresenter; the activity itself only checks fields and shows results. The presenter is
 * created once and rebound to a recreated activity through reinitializePresenter. Geofencing is
 * started at the end of onCreate. The new-profile form is opened with request code 7210, the code
 * LoginPresenter.onActivityResult checks.
 */
package dk.oblarel.venue.mvp.views.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.models.venueapi.AddressConfiguration;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.mvp.contracts.LoginContract;
import dk.oblarel.venue.mvp.presenters.LoginPresenter;
import dk.oblarel.venue.mvp.views.activities.base.BaseActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;
import dk.oblarel.venue.utils.ImageLoadHelper;
import dk.oblarel.venue.widget.VenueEditText;
import dk.oblarel.venue.widget.VenueImageView;

import java.util.ArrayList;

/**
 * Login: email and password, Facebook, Google or as a guest; links to a password reset, the
 * club's terms and a new profile.
 */
public class LoginActivity extends BaseActivity<LoginContract.PresenterOps> implements LoginContract.RequiredViewOps
{
    private VenueEditText mEmailView;
    private VenueEditText mPasswordView;

    @Override
    protected void initializePresenter()
    {
        mPresenter = new LoginPresenter(this, this);
    }

    @Override
    protected void reinitializePresenter()
    {
        mPresenter.onConfigurationChanged(this);
    }

    @Override
    protected void defineParentLayout()
    {
        mLayoutView = findViewById(R.id.main_content);
    }

    @Override
    protected void sendToGoogleAnalytics()
    {
        mAnalytics.logEvent("select_content", GoogleAnalyticsHandler.ContentType.LOGIN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // A club must already be selected, since its background image and link colour are used
        // without a null check.
        ClubConfiguration club = ClubConfigurationService.Companion.getSelectedClub(this);
        VenueImageView background = findViewById(R.id.loginBackgroundImage);
        ImageLoadHelper.load(this, background, club.getLoginBackground());

        mEmailView = findViewById(R.id.emailEditTextView);
        mPasswordView = findViewById(R.id.passwordEditTextView);
        findViewById(R.id.loginButton).setOnClickListener(v -> {
            hideKeyboard();
            // Both fields must pass VenueEditText validation. Only the email is trimmed, so spaces
            // in the password are kept.
            if (mEmailView.isValid() && mPasswordView.isValid())
            {
                mPresenter.onLoginUsingEmail(mEmailView.getText().toString().trim(), mPasswordView.getText().toString());
            }
            else
            {
                showSnackBar(getString(R.string.label_login_fields_missing));
            }
        });
        findViewById(R.id.facebookButton).setOnClickListener(v -> mPresenter.onLoginUsingFacebook());
        findViewById(R.id.googleButton).setOnClickListener(v -> mPresenter.onLoginUsingGoogle());
        findViewById(R.id.guestButton).setOnClickListener(v -> mPresenter.onLoginUsingGuest());

        // A null colour falls back to white. Color.parseColor accepts forms such as "#RRGGBB" and
        // throws IllegalArgumentException on an unparseable string.
        int linkColor = club.getLoginLinkColor() != null ? Color.parseColor(club.getLoginLinkColor()) : Color.WHITE;
        // All three links get the same colour.
        for (int id : new int[]{R.id.forgotPasswordText, R.id.termsText, R.id.createProfileText})
        {
            ((TextView) findViewById(id)).setTextColor(linkColor);
        }
        findViewById(R.id.forgotPasswordText).setOnClickListener(v -> mPresenter.onForgotPassword());
        findViewById(R.id.termsText).setOnClickListener(v -> mPresenter.onShowTerms());
        findViewById(R.id.createProfileText).setOnClickListener(v -> mPresenter.onLoginByNewProfile());

        // Runs on every onCreate, so a recreated activity registers the geofences again.
        mPresenter.startGeoFencingIfAllowed();
    }

    @Override
    public void onLoginFailed()
    {
        showSnackBar(getString(R.string.label_login_failed));
    }

    /** The address fields are loaded: the new profile's form is opened with them. */
    @Override
    public void onConfReady()
    {
        Intent intent = new Intent(this, CreateProfileActivity.class);
        // Copied into an ArrayList because putParcelableArrayListExtra requires one, which also
        // means AddressConfiguration must be Parcelable.
        intent.putParcelableArrayListExtra("CREATE_PROFILE_ADDRESSES", new ArrayList<AddressConfiguration>(mPresenter.getAddressConfigurations()));
        // 7210 must match the request code that LoginPresenter.onActivityResult checks, or the new
        // profile's token is ignored.
        startActivityForResult(intent, 7210);
    }
}
