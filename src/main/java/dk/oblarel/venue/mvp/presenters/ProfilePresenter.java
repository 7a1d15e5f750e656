/*
 * Handles the create-profile screen: it shows the terms dialog, sends a new customer to the server
 * and reports the outcome to the view. A successful response with a body stores the returned token
 * as the JWT before the view is told. Any failure is reduced to a message taken from the server's
 * error JSON, or to a generic create-user error when that cannot be read. Leaving the screen by
 * back press or cancel logs a cancelled CREATE_PROFILE event and finishes the activity.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.orhanobut.dialogplus.DialogPlus;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.TokenHandler;
import dk.oblarel.venue.handlers.VenueDialogBuilder;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.NewCustomer;
import dk.oblarel.venue.models.venueapi.Token;
import dk.oblarel.venue.mvp.contracts.ProfileContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

public class ProfilePresenter extends BasePresenter<Context, ProfileContract.RequiredViewOps>
        implements ProfileContract.PresenterOps, ProfileContract.RequiredPresenterModelOps {

    public ProfilePresenter(Context context, ProfileContract.RequiredViewOps viewOps) {
        super(context, viewOps);
    }

    /**
     * Runs the base handling first, then records the cancellation and finishes the activity
     * itself.
     */
    @Override
    public void onBackPressed(Activity activity) {
        super.onBackPressed(activity);
        mAnalytics.logEvent(GoogleAnalyticsHandler.EventType.CREATE_PROFILE, GoogleAnalyticsHandler.ParameterType.STATE,
                GoogleAnalyticsHandler.ContentType.CANCELLED);
        activity.finish();
    }

    /**
     * Both the exit icon and the close button just dismiss the terms dialog; nothing is recorded
     * about the terms here.
     */
    @Override
    public void onShowCreateTerms() {
        VenueDialogBuilder.create(mViewOps.get().getActivityContext(), R.layout.dialog_create_profile_terms, Gravity.CENTER,
                new VenueDialogBuilder.ViewAction[]{
                new VenueDialogBuilder.ViewAction(R.id.exitImageView, new VenueDialogBuilder.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        dialog.dismiss();
                    }
                }),
                new VenueDialogBuilder.ViewAction(R.id.closeTermsButton, new VenueDialogBuilder.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        dialog.dismiss();
                    }
                })});
    }

    @Override
    public void onCreateUserProfile(NewCustomer customer) {

        // Status and body are both checked, so a response with a failing status or no body goes to
        // the error branch. The token is saved through TokenHandler before onCreateUserSuccess is
        // called.
        mServiceHandler.createCustomer(customer, new OnGetResponseCallback<Response<Token>>() {
            @Override
            public void onSuccess(Response<Token> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Token token = response.body();
                    TokenHandler.Companion.instance(mContext).setJwtToken(token);
                    mViewOps.get().onCreateUserSuccess(token);

                } else {
                    // A missing error body, unparsable JSON, or JSON that parses to null all end
                    // in the catch, through NullPointerException or JsonParseException, and give
                    // the generic create-user message.
                    Gson gson = new GsonBuilder().create();
                    dk.oblarel.venue.models.venueapi.Error error;
                    try {
                        error = gson.fromJson(response.errorBody().string(), dk.oblarel.venue.models.venueapi.Error.class);
                        mViewOps.get().onCreateUserFailed(error.getError());
                    } catch (IOException | JsonParseException | NullPointerException e) {
                        Timber.e(e);
                        mViewOps.get().onCreateUserFailed(mApplicationContext.getString(R.string.create_user_error));
                    }
                }
            }

            // Follows the same fallback rules as the unsuccessful-response branch, but reads the
            // body from the HttpException. Throwables that are not HTTP errors go straight to the
            // generic message.
            @Override
            public void onError(Throwable throwable) {

                String genericErrorMessage = mApplicationContext.getString(R.string.create_user_error);
                if (throwable instanceof HttpException) {
                    String errorBody = null;
                    try {
                        HttpException errorException = (HttpException) throwable;
                        errorBody = errorException.response().errorBody().string();

                        dk.oblarel.venue.models.venueapi.Error error = new Gson().fromJson(errorBody, dk.oblarel.venue.models.venueapi.Error.class);
                        mViewOps.get().onCreateUserFailed(error.getError());

                    } catch (IOException | JsonParseException | NullPointerException e) {
                        Timber.e(e);
                        mViewOps.get().onCreateUserFailed(genericErrorMessage);
                    }

                } else {
                    mViewOps.get().onCreateUserFailed(genericErrorMessage);
                }
            }
        });
    }

    /**
     * Goes through onBackPressed, so a cancel is logged and closes the activity in the same way as
     * the back button.
     */
    @Override
    public void onCancel() {
        mViewOps.get().showSnackBar("onCancel");
        onBackPressed(mViewOps.get().getActivityContext());
    }

    @Override
    public void onDestroy(Activity activity, boolean isChangingConfig) {

    }

    @Override
    public void onConfigurationChanged(ProfileContract.RequiredViewOps viewOps) {

    }
}
