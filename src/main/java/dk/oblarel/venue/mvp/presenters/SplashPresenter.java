/*
 * Runs the splash step of app start. It records the first launch date once, keeps any notification
 * title and message from the launching intent, and checks for a newer app version. If one exists,
 * the update link opens and the splash closes. Otherwise fine location permission is requested,
 * its outcome is saved, and the app routes onward: to the main screen when a selected club and
 * stored token pass validation, to login when validation fails, and to the club selector when
 * either is missing. Each destination receives the notification extras.
 */
package dk.oblarel.venue.mvp.presenters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.vansuita.library.CheckNewAppVersion;

import dk.oblarel.venue.generel.Constants;
import dk.oblarel.venue.handlers.LoginHandler;
import dk.oblarel.venue.handlers.ServiceHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.handlers.TokenHandler;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.mvp.clubselector.ClubSelectorActivity;
import dk.oblarel.venue.mvp.contracts.SplashContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.LoginActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Response;

import timber.log.Timber;

public class SplashPresenter extends BasePresenter<Context, SplashContract.RequiredViewOps> implements SplashContract.PresenterOps, SplashContract.RequiredPresenterModelOps {

    /**
     * Set in onPostCreate and copied into whichever activity the splash opens next. Each is null
     * when the app was launched without those extras.
     */
    private String mNotiTitle = null;
    private String mNotiBody = null;

    public SplashPresenter(Context context, SplashContract.RequiredViewOps view) {
        super(context, view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed on to LoginHandler.
        LoginHandler.getInstance(this.mContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPostCreate(final Activity activity, final Intent intent) {
        saveFirstLoginDate();

        // Save notification data from intent
        Timber.d("title: " + intent.getStringExtra("NOTIFICATION_TITLE") + " body: " + intent.getStringExtra("NOTIFICATION_MESSAGE"));

        mNotiTitle = intent.getStringExtra("NOTIFICATION_TITLE");
        mNotiBody = intent.getStringExtra("NOTIFICATION_MESSAGE");

        CheckNewAppVersion latestVersion = new CheckNewAppVersion(activity);
        latestVersion.setOnTaskCompleteListener(new CheckNewAppVersion.ITaskComplete() {

            @Override
            public void onTaskComplete(CheckNewAppVersion.Result result) {
                // A newer version opens the update link and closes the splash without routing.
                // Otherwise the permission step and routing follow.
                if (result.hasNewVersion()) {
                    // Update to latest version
                    result.openUpdateLink();
                    finishActivity();
                } else {
                    onContinueToLogin();
                }
            }
        });
        latestVersion.execute();
    }

    private void onContinueToLogin() {

        // The context is cast to Activity, so this presenter must be built with an Activity
        // context.
        Dexter.withActivity((Activity) this.mContext)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    // Granting and denying both lead on to routing. The outcome is only recorded
                    // in the default preferences under PERMISSION_GRANTED_ACCESS_FINE_LOCATION.
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        PreferenceManager.getDefaultSharedPreferences(mContext)
                                .edit()
                                .putBoolean("PERMISSION_GRANTED_ACCESS_FINE_LOCATION", true)
                                .apply();

                        goToClubSelectorActivity();
                    }
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        PreferenceManager.getDefaultSharedPreferences(mContext)
                                .edit()
                                .putBoolean("PERMISSION_GRANTED_ACCESS_FINE_LOCATION", false)
                                .apply();

                        goToClubSelectorActivity();
                    }
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // The request goes on without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    private void goToClubSelectorActivity() {
        ClubConfiguration clubConfig = ClubConfigurationService.Companion.getSelectedClub(this.mContext);
        Token token = TokenHandler.Companion.instance(this.mApplicationContext).getJwtToken();

        // The club selector is skipped only when a selected club and a stored token both exist.
        // Even then, the token is checked with the service before the main screen opens.
        if(clubConfig != null && token != null) {

            ServiceHandler.getInstance(this.mApplicationContext).validateToken(new OnGetResponseCallback<Response<Void>>() {
                @Override
                public void onSuccess(Response<Void> result) {
                    final Intent mainIntent = new Intent(mContext, MainActivity.class);
                    // LOGIN_TYPE set to TOKEN tells the main screen it was reached through the
                    // stored token.
                    mainIntent.putExtra("LOGIN_TYPE", Constants.LoginType.TOKEN.toString());
                    mainIntent.putExtra("NOTIFICATION_TITLE", mNotiTitle);
                    mainIntent.putExtra("NOTIFICATION_MESSAGE", mNotiBody);
                    startActivity(mainIntent);
                }

                @Override
                public void onError(Throwable t) { // If token could not be validated, login again
                    // Any failure of the check, including a rejected token, sends the user to the
                    // login screen instead.
                    final Intent loginIntent = new Intent(mContext, LoginActivity.class);

                    loginIntent.putExtra("NOTIFICATION_TITLE", mNotiTitle);
                    loginIntent.putExtra("NOTIFICATION_MESSAGE", mNotiBody);
                    startActivity(loginIntent);
                }
            });

        } else {
            final Intent clubSelectorIntent = new Intent(mContext, ClubSelectorActivity.class);

            clubSelectorIntent.putExtra("NOTIFICATION_TITLE", mNotiTitle);
            clubSelectorIntent.putExtra("NOTIFICATION_MESSAGE", mNotiBody);
            startActivity(clubSelectorIntent);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveFirstLoginDate() {
        StorageHandler storageHandler = StorageHandler.getInstance(this.mContext);
        Date firstLoginDate = storageHandler.readFile(Date.class, "Cache", "FirstLogin");
        // The date is written only when none is stored, so it keeps the first launch across later
        // starts.
        if (firstLoginDate == null) {
            Date date = new Date();
            // Formatting and then parsing back with the same pattern and default time zone cuts
            // the time to whole seconds. For example, 12:30:05.750 is stored as 12:30:05.000.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String firstLoginDateString = formatter.format(date.getTime());

            try {
                storageHandler.saveFile(Date.class, formatter.parse(firstLoginDateString), "Cache", "FirstLogin");
            } catch (ParseException e) {
                Timber.e(e);
            }
        }
    }

    @Override
    public void openedByNotification(Boolean openedByNotification) {
    }
}
