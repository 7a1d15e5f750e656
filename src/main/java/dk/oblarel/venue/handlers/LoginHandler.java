/*
 * Runs Facebook and Google sign-in and clears session data on logout, through a singleton tied to
 * a context. A caller starts a flow with signInUsingFacebook or signInUsingGoogle, which records
 * the listener and the login type. The hosting activity must pass its results to onActivityResult.
 * That method either reads the Google account or hands Facebook results to the callback manager,
 * whose success path then fetches the profile from the Graph API. Success stores the login type in
 * settings so autoLogin can reuse the same provider later, and a Facebook error logs out before
 * notifying the listener.
 */
package dk.oblarel.venue.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import dk.oblarel.venue.generel.Constants;
import dk.oblarel.venue.models.datamodels.User;
import dk.oblarel.venue.services.PushNotificationHelper;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request codes that onActivityResult compares to send a result to the matching provider;
     * GOOGLE_SIGNIN is also the code passed to startActivityForResult.
     */
    public static final int FACEBOOK_SIGNIN = 64206;
    public static final int GOOGLE_SIGNIN = 9001;

    private Context mContext;

    private static LoginHandler instance;

    private GoogleApiClient mGoogleApiClient;

    private CallbackManager mFacebookCallbackManager;

    /**
     * Set when a sign-in flow starts and read by the asynchronous callbacks, so results are
     * reported with the provider of the latest flow.
     */
    private Constants.LoginType mLoginType;

    /**
     * Only the most recent listener is notified, because each sign-in call replaces it.
     */
    private LoginHandler.OnSignInListener mOnSignInListener;

    public LoginHandler(Context context)
    {
        mContext = context;
        // The callback manager must exist before initialize registers the Facebook callback with
        // it.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        initialize();
    }

    /**
     * Returns a singleton instance of the LoginHandler
     */
    public static LoginHandler getInstance(Context context)
    {
        // The first context passed is kept and used for settings, logout and the Google client;
        // contexts passed later are ignored.
        if (instance == null)
        {
            instance = new LoginHandler(context);
        }

        return instance;
    }

    public void setOnSignInListener(OnSignInListener listener)
    {
        mOnSignInListener = listener;
    }

    /**
     * Registers the Facebook login callback, then builds and connects the Google API client with
     * an email request. The constructor calls it, so both are ready before any sign-in call.
     */
    private void initialize()
    {
        // Facebook:
        LoginManager.getInstance().registerCallback(
                mFacebookCallbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        loginResult.getAccessToken();

                        // A successful Facebook login yields only a token, so the profile is
                        // requested from the Graph me endpoint asynchronously, and success is
                        // reported from its completion callback.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback()
                                {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response)
                                    {
                                        Timber.i("Facebook: %s", response.toString());
                                        User user = getFacebookData(object);
                                        onSignInSuccess(mLoginType, user);
                                    }

                                });
                        Bundle parameters = new Bundle();
                        // Of these fields only id, the names and email end up on the User; gender,
                        // birthday and location are only logged.
                        parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");

                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // Cancelling notifies no one, so the listener hears neither success nor
                    // failure.
                    @Override
                    public void onCancel()
                    {
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        // The failure path logs out first, clearing the stored login type and
                        // session data, and then notifies the listener.
                        onSignInFailed(mLoginType, exception.getMessage());
                    }
                }
        );


        // Google Signin
        if (mGoogleApiClient != null)
        {
            // An existing client is disconnected before the new one below replaces it.
            mGoogleApiClient.disconnect();
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The connection callbacks at the end of the class only log the outcome.
        mGoogleApiClient.connect();
    }

    /**
     * Builds a User from the Graph response. The id is required and also forms an avatar URL for a
     * 200 by 150 picture, while names and email are copied only when present. If the id is missing
     * or the JSON cannot be read, it returns null, and that null is passed on as the signed-in
     * user.
     */
    private User getFacebookData(JSONObject object)
    {
        try
        {
            User user = new User();
            user.setFacebookdId(object.getString("id"));
            try
            {
                URL profile_pic = new URL(
                        "https://graph.facebook.com/" + user.getFacebookdId()
                                + "/picture?width=200&height=150");

                Timber.i("profile_pic", profile_pic + "");

                user.setAvatar(profile_pic.toString());
            }
            catch (MalformedURLException e)
            {
                Timber.e(e.getMessage());
            }
            if (object.has("first_name"))
                user.setFirstname(object.getString("first_name"));
            if (object.has("last_name"))
                user.setLastname(object.getString("last_name"));
            if (object.has("email"))
                user.setEmail(object.getString("email"));
            if (object.has("gender"))
                Timber.d(object.getString("gender"));
            if (object.has("birthday"))
                Timber.d(object.getString("birthday"));

            if (object.has("location"))
                Timber.d(object.getJSONObject("location").getString("name"));

            return user;

        }
        catch (JSONException e)
        {
            Timber.d("Error parsing JSON");
        }

        return null;
    }

    /**
     * Reuses the last successful provider stored under LOGIN_TYPE. It returns true after starting
     * a Facebook or Google flow. It returns false when nothing is stored, when the type is EMAIL,
     * or when the value matches neither provider.
     */
    public boolean autoLogin(Activity activity, OnSignInListener listener)
    {
        String loginType = SettingsHandler.getStringConfig(activity, "LOGIN_TYPE", null);
        if (loginType != null && !loginType.equals(Constants.LoginType.EMAIL.toString()))
        {
            if (loginType.equals(Constants.LoginType.FACEBOOK.toString()))
            {
                signInUsingFacebook(activity, listener);
                return true;
            }
            else if (loginType.equals(Constants.LoginType.GOOGLE.toString()))
            {
                signInUsingGoogle(activity, listener);
                return true;
            }
        }

        return false;
    }


    /**
     * Must be called from the hosting activity's onActivityResult. Google results are read here,
     * and a failed Google result triggers no callback. Facebook results go to the callback
     * manager, which then calls the callback registered in initialize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == LoginHandler.GOOGLE_SIGNIN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess())
            {
                GoogleSignInAccount acct = result.getSignInAccount();
                User user = new User();
                user.setGoogleId(acct.getId());
                user.setDisplayname(acct.getDisplayName());
                user.setFirstname(acct.getGivenName());
                user.setLastname(acct.getFamilyName());
                user.setEmail(acct.getEmail());
                // The photo URL can be absent, and in that case the avatar is set to null.
                user.setAvatar(acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null);

                Timber.d("isSuccess: " + result.getSignInAccount().getId());
                onSignInSuccess(mLoginType, user);
            }
        }
        else if (requestCode == LoginHandler.FACEBOOK_SIGNIN)
        {
            // Without this forwarding the Facebook callback registered in initialize would never
            // run.
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void signInUsingFacebook(Activity activity, OnSignInListener listener)
    {
        mOnSignInListener = listener;
        mLoginType = Constants.LoginType.FACEBOOK;
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void signInUsingGoogle(Activity activity, OnSignInListener listener)
    {
        mOnSignInListener = listener;
        mLoginType = Constants.LoginType.GOOGLE;
        // Uses the client connected in initialize; the result comes back to onActivityResult under
        // GOOGLE_SIGNIN.
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(intent, LoginHandler.GOOGLE_SIGNIN);
    }

    private void onSignInSuccess(Constants.LoginType loginType, User user)
    {
        // Storing the type is what lets autoLogin choose the same provider on a later call.
        SettingsHandler.setStringConfig(mContext, "LOGIN_TYPE", loginType.toString());
        if (mOnSignInListener != null)
        {
            mOnSignInListener.onSignInSuccess(loginType, user);
        }
    }

    private void onSignInFailed(Constants.LoginType loginType, String errorString)
    {
        // Logging out here resets both providers and clears stored data before the listener learns
        // of the failure.
        this.logout();

        if (mOnSignInListener != null)
        {
            mOnSignInListener.onSignInFailed(loginType, errorString);
        }
    }

    /**
     * Signs out of both providers and clears the stored LOGIN_TYPE, so autoLogin returns false
     * afterwards. It also unsubscribes from push, wipes local data and resets the selected club to
     * a fixed value.
     */
    public void logout()
    {
        // Google's default account is cleared only while the client is connected; otherwise that
        // step is skipped.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.clearDefaultAccountAndReconnect();

        LoginManager.getInstance().logOut();
        SettingsHandler.setStringConfig(mContext, "LOGIN_TYPE", null);

        PushNotificationHelper.unsubscribe(mContext);
        clearAllData();

        ClubConfigurationService.Companion.setSelectedClub(mContext, "-999");
    }

    /**
     * Clears messages, the shared basket, the Cache directory and both stored tokens; logout calls
     * it, but it can also be called on its own.
     */
    public void clearAllData()
    {
        MessagesHandler.getInstance(mContext).clearAll();
        BasketHandler.getInstance().clear();
        StorageHandler.getInstance(mContext).deleteDirectory("Cache");

        // Clear tokens:
        VenueRestHandler.getInstance(mContext).setmAuthorizationToken(null);
        TokenHandler.Companion.instance(mContext).setJwtToken(null);
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        Timber.d("mGoogleApiClient.onConnected");
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        Timber.d("mGoogleApiClient.onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Timber.d("mGoogleApiClient.onConnectionFailed");
    }

    public interface OnSignInListener
    {
        void onSignInSuccess(Constants.LoginType loginType, User profileResponse);

        void onSignInFailed(Constants.LoginType loginType, String message);
    }
}
