/*
 * Each login path converges on onLoggedIn: email and password, Facebook or Google sign-in through
 * LoginHandler, guest, or a token returned by the profile form. onLoggedIn stores any token in
 * TokenHandler and VenueRestHandler before starting MainActivity. Network calls go through
 * mServiceHandler, and their callbacks report to the view through mViewOps, a WeakReference that
 * is replaced when the configuration changes. The new-profile flow takes two steps: address
 * configurations are fetched into mAddressConfigurations, then the view reads them in onConfReady.
 * Password reset, terms display and geofence registration are also started from here.
 */
package dk.oblarel.venue.mvp.presenters;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import dk.oblarel.venue.R;
import dk.oblarel.venue.generel.Constants;
import dk.oblarel.venue.generel.VenueApplication;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.LoginHandler;
import dk.oblarel.venue.handlers.TokenHandler;
import dk.oblarel.venue.handlers.VenueRestHandler;
import dk.oblarel.venue.models.datamodels.User;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.AddressConfiguration;
import dk.oblarel.venue.models.venueapi.GeofenceConf;
import dk.oblarel.venue.models.venueapi.Login;
import dk.oblarel.venue.models.venueapi.ResetPasswordRequest;
import dk.oblarel.venue.models.venueapi.ResetPasswordResp;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.models.venueapi.WebContent;
import dk.oblarel.venue.mvp.contracts.LoginContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.dialogs.VenueMessageDialog;
import dk.oblarel.venue.services.GeofenceRegistrationService;
import dk.oblarel.venue.services.webcontent.WebContentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Login: with email and password (a token from the venue API), with Facebook or Google, or with a
 * new profile. A successful login stores the token and opens the dashboard.
 */
public class LoginPresenter extends BasePresenter<Context, LoginContract.RequiredViewOps> implements LoginContract.PresenterOps
{
    /**
     * Empty until the first successful fetch replaces the whole list.
     */
    private List<AddressConfiguration> mAddressConfigurations = new ArrayList<>();

    public LoginPresenter(Context context, LoginContract.RequiredViewOps view)
    {
        super(context, view);
    }

    @Override
    public void onConfigurationChanged(LoginContract.RequiredViewOps view)
    {
        // Rewraps the new view after a configuration change so that later callbacks reach the live
        // activity and not the destroyed one.
        mViewOps = new java.lang.ref.WeakReference<>(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both the request code and the result code must be 7210. LoginActivity starts the form
        // with that request code, and the form must finish with that result code, or its token is
        // ignored. Every result, including this one, is then also forwarded to LoginHandler.
        super.onActivityResult(requestCode, resultCode, data);
        // A new profile comes back with its token.
        if (requestCode == 7210 && resultCode == 7210 && data != null)
        {
            // The token comes back as a Serializable extra, which Token supports. No User is
            // passed, so MainActivity receives a null USER.
            onLoggedIn(Constants.LoginType.EMAIL, (Token) data.getSerializableExtra("CREATE_PROFILE_RETURN"), null);
        }
        LoginHandler.getInstance(mApplicationContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginUsingEmail(String username, String password)
    {
        // Login gets only username and password here; clientName and clientOS are not set in this
        // call.
        mServiceHandler.createToken(new Login(username, password), new OnGetResponseCallback<Token>()
        {
            @Override
            public void onSuccess(Token token)
            {
                // The User is built from the typed username, and the token is stored in
                // onLoggedIn.
                onLoggedIn(Constants.LoginType.EMAIL, token, new User(username));
            }

            @Override
            public void onError(Throwable t)
            {
                Timber.e(t);
                // A failed email login is logged to analytics as LOGIN_FAILED before the view
                // reports it.
                mAnalytics.logEvent("login", GoogleAnalyticsHandler.ContentType.LOGIN_FAILED);
                mViewOps.get().onLoginFailed();
            }
        });
    }

    /**
     * One listener serves both Facebook and Google. Success carries a User but no Token, so
     * onLoggedIn stores no token for these logins.
     */
    private final LoginHandler.OnSignInListener mSignInListener = new LoginHandler.OnSignInListener()
    {
        @Override
        public void onSignInSuccess(Constants.LoginType loginType, User user)
        {
            onLoggedIn(loginType, null, user);
        }

        @Override
        public void onSignInFailed(Constants.LoginType loginType, String message)
        {
            // The failure message from the handler is not shown; the view shows its own generic
            // text.
            mAnalytics.logEvent("login", GoogleAnalyticsHandler.ContentType.LOGIN_FAILED);
            mViewOps.get().onLoginFailed();
        }
    };

    @Override
    public void onLoginUsingFacebook()
    {
        LoginHandler.getInstance(mApplicationContext).signInUsingFacebook(mContext, mSignInListener);
    }

    @Override
    public void onLoginUsingGoogle()
    {
        LoginHandler.getInstance(mApplicationContext).signInUsingGoogle(mContext, mSignInListener);
    }

    @Override
    public void onLoginUsingGuest()
    {
        // Guest login passes TOKEN as the type with neither a token nor a user, so nothing is
        // stored and MainActivity gets a null USER extra.
        onLoggedIn(Constants.LoginType.TOKEN, null, null);
    }

    /**
     * Stores the token (the REST client sends it from now on) and opens the dashboard; the login
     * screen is finished so back leaves the app.
     */
    private void onLoggedIn(Constants.LoginType loginType, Token token, User user)
    {
        // Only logins that bring a Token (email and new profile) update the stores; social and
        // guest logins leave them untouched.
        if (token != null)
        {
            TokenHandler.Companion.instance(mApplicationContext).setJwtToken(token);
            // The same JWT string is handed to the REST client so that later requests carry it.
            VenueRestHandler.getInstance(mApplicationContext).setmAuthorizationToken(token.getToken());
        }
        mAnalytics.logEvent("login", GoogleAnalyticsHandler.ContentType.LOGIN_SUCCESS);
        Bundle extras = new Bundle();
        // LOGIN_TYPE carries the enum's toString(), for example the name of EMAIL.
        extras.putString("LOGIN_TYPE", loginType.toString());
        extras.putParcelable("USER", user);
        startActivity(MainActivity.class, true, extras);
    }

    @Override
    public void onLoginByNewProfile()
    {
        // Profile creation starts by loading the address fields; the form opens only after
        // onConfReady fires on success.
        onGetAddressConfiguration();
    }

    @Override
    public void onGetAddressConfiguration()
    {
        // Sends the device's language code, so a Danish device sends "da".
        mServiceHandler.getAddressConfigurations(Locale.getDefault().getLanguage(), new OnGetResponseCallback<List<AddressConfiguration>>()
        {
            @Override
            public void onSuccess(List<AddressConfiguration> configurations)
            {
                mAddressConfigurations = configurations;
                mViewOps.get().onConfReady();
            }

            @Override
            public void onError(Throwable t)
            {
                // On failure the stored list stays unchanged and no form is opened.
                mViewOps.get().showSnackBar(mContext.getString(R.string.general_error_network));
            }
        });
    }

    @Override
    public List<AddressConfiguration> getAddressConfigurations()
    {
        return mAddressConfigurations;
    }

    /** Asks for the profile's email and sends it a password reset. */
    @Override
    public void onForgotPassword()
    {
        // Built in code and captured by the OK lambda, which reads and trims its text only when
        // the button is pressed.
        final EditText email = new EditText(mContext);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint(R.string.hint_email);
        // The cancel button has a null listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.label_forgot_password)
                .setView(email)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> resetPassword(email.getText().toString().trim()))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private void resetPassword(String email)
    {
        // Either outcome shows only a fixed snackbar text; the message in ResetPasswordResp is not
        // displayed.
        mServiceHandler.resetPassword(new ResetPasswordRequest(email), new OnGetResponseCallback<ResetPasswordResp>()
        {
            @Override
            public void onSuccess(ResetPasswordResp response)
            {
                mViewOps.get().showSnackBar(mContext.getString(R.string.label_reset_password_sent));
            }

            @Override
            public void onError(Throwable t)
            {
                mViewOps.get().showSnackBar(mContext.getString(R.string.label_reset_password_failed));
            }
        });
    }

    /** The club's terms, as cached when the club was chosen. */
    @Override
    public void onShowTerms()
    {
        // Read from WebContentService, not fetched from the network here.
        WebContent terms = WebContentService.Companion.getWebContent(mApplicationContext).getTerms();
        VenueMessageDialog dialog = VenueMessageDialog.newInstance(terms.getTitle(), terms.getHtml());
        // The left button only dismisses the dialog.
        dialog.setOnLeftClick(v -> dialog.dismiss());
        dialog.show(mContext.getFragmentManager(), "");
    }

    /**
     * With the location permission (which the splash asks for), the club's geofences are loaded
     * and registered; their enter and exit events go to GeofenceRegistrationService.
     */
    @Override
    public void startGeoFencingIfAllowed()
    {
        // Without fine location permission nothing is fetched or registered, and no permission
        // prompt is shown here.
        if (ContextCompat.checkSelfPermission(mApplicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        mServiceHandler.getGeofenceConfigurations(Locale.getDefault().getLanguage(), new OnGetResponseCallback<List<GeofenceConf>>()
        {
            @Override
            public void onSuccess(List<GeofenceConf> geofenceConfs)
            {
                // The list is stored in VenueApplication before the empty check, so an empty
                // result also replaces any earlier list.
                VenueApplication.getInstance().setGeofenceConfList(geofenceConfs);
                if (geofenceConfs.isEmpty())
                {
                    return;
                }
                // INITIAL_TRIGGER_ENTER makes a device that is already inside a fence fire an
                // enter event right after registration.
                GeofencingRequest.Builder request = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
                for (GeofenceConf conf : geofenceConfs)
                {
                    // The request id is the config's id as text, so id 12 becomes "12". Fired
                    // events carry this id, and it is their only link to a GeofenceConf.
                    request.addGeofence(new Geofence.Builder()
                            .setRequestId(String.valueOf(conf.getId()))
                            .setCircularRegion(conf.getLatitude(), conf.getLongitude(), conf.getRadius())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
                }
                // Request code 0 with FLAG_UPDATE_CURRENT means repeated registrations reuse one
                // PendingIntent aimed at the service.
                PendingIntent events = PendingIntent.getService(mApplicationContext, 0,
                        new Intent(mApplicationContext, GeofenceRegistrationService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // Only a failure is logged; success is silent.
                LocationServices.getGeofencingClient(mApplicationContext).addGeofences(request.build(), events)
                        .addOnFailureListener(e -> Timber.w(e, "Geofences not registered"));
            }

            @Override
            public void onError(Throwable throwable)
            {
                // A failed fetch is only logged: no geofences are registered and VenueApplication
                // keeps its earlier list.
                Timber.w(throwable);
            }
        });
    }
}
