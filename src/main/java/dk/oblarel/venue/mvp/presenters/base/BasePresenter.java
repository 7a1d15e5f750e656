/*
 * Shared presenter base for the app's screens: it wires up storage, service and analytics
 * singletons, holds its view weakly and gives empty defaults for most lifecycle callbacks, so
 * subclasses override only what they need. Two flows run through it. A recording returned to
 * onActivityResult is timed, confirmed with the user if under two seconds, and handed to a
 * background upload worker. A tapped Onclick item is routed by its type string to an activity, an
 * external browser, a dialog or a token-bearing web view, and every launch goes through the
 * activity captured in the constructor.
 */
package dk.oblarel.venue.mvp.presenters.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.oblarel.venue.R;
import dk.oblarel.venue.generel.SeasonCardType;
import dk.oblarel.venue.generel.VenueApplication;
import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.LoginHandler;
import dk.oblarel.venue.handlers.ServiceHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.handlers.VenueDialogBuilder;
import dk.oblarel.venue.handlers.azurestorage.AzureStorageHelper;
import dk.oblarel.venue.handlers.azurestorage.upload.UploadWorker;
import dk.oblarel.venue.models.appmodels.Onclick;
import dk.oblarel.venue.models.datamodels.ActivityTransitionViewModel;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.OneTimeToken;
import dk.oblarel.venue.mvp.clubselector.ClubSelectorActivity;
import dk.oblarel.venue.mvp.views.activities.GameProductActivity;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemProductFlowActivity;
import dk.oblarel.venue.mvp.views.activities.RedeemVoucherActivity;
import dk.oblarel.venue.mvp.views.activities.ShopProductActivity;
import dk.oblarel.venue.mvp.views.activities.WebViewActivity;
import dk.oblarel.venue.mvp.views.dialogs.VenueAlertDialog;
import dk.oblarel.venue.mvp.views.interfaces.IPresenter;
import dk.oblarel.venue.mvp.views.interfaces.IRequiredViewOps;

import java.lang.ref.WeakReference;

import lombok.SneakyThrows;
import timber.log.Timber;

/**
 * C is only the type of the context given to the constructor; RVO is the view interface, held
 * through a WeakReference, so every mViewOps.get() can return null once the view has been
 * collected.
 */
public abstract class BasePresenter<C extends Context, RVO extends IRequiredViewOps> implements IPresenter {
    protected WeakReference<RVO> mViewOps;
    /**
     * The activity taken from the view at construction, not the context argument; it is held
     * strongly and used for launches, dialogs, toasts and finishing.
     */
    protected AppCompatActivity mContext;
    /**
     * Application context for work that must not depend on the activity, such as reading video
     * metadata, deleting the local file and enqueuing WorkManager jobs.
     */
    protected Context mApplicationContext;
    public GoogleAnalyticsHandler mAnalytics;
    protected StorageHandler mStorageHandler;
    protected ServiceHandler mServiceHandler;

    /**
     * mViewOps.get() is dereferenced right away, so viewOps must not be null; the storage and
     * service singletons are built from the passed context, while analytics and
     * mApplicationContext use the application instance.
     */
    public BasePresenter(C context, RVO viewOps) {
        this.mStorageHandler = StorageHandler.getInstance(context);
        this.mServiceHandler = ServiceHandler.getInstance(context);
        this.mAnalytics = GoogleAnalyticsHandler.getInstance(VenueApplication.getInstance());
        this.mApplicationContext = VenueApplication.getInstance();
        this.mViewOps = new WeakReference<>(viewOps);
        this.mContext = mViewOps.get().getActivityContext();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, Intent intent) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPostCreate(Activity activity, Intent intent) {

    }

    @Override
    public void onDestroy(Activity activity, boolean isChangingConfigurations) {

    }

    @Override
    public void onBackPressed(Activity activity) {
        // Default back handling just closes the screen; subclasses override this to navigate
        // elsewhere first.
        activity.finish();
    }

    @Override
    public void onMenuItemClick(Activity activity, int menuItemId) {

    }

    @Override
    public void onConnectionError() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here, so a discarded recording never reaches the
        // duration check or upload.
        if (resultCode != Activity.RESULT_OK) { return; }
        switch (requestCode) {
            // Result of a video recording
            case 9000:
                handleRecordVideoResult(data);
                break;
        }
    }

    /**
     * Null result data or unreadable metadata throws inside the try, and the error is logged, sent
     * to Crashlytics and shown as a network-error toast, with nothing uploaded.
     */
    private void handleRecordVideoResult(Intent data) {
        try {
            Uri videoUri = data.getData();

            if (isShortVideo(videoUri)) {
                showShortVideoConfirmationDialog(videoUri);
            } else {
                uploadVideo(videoUri);
            }
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(mContext, R.string.general_error_network, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isShortVideo(Uri videoUri) {
        // Strictly less than 2000 ms counts as short: a 1500 ms clip asks for confirmation, a 2000
        // ms clip uploads straight away.
        return getVideoDurationInMillis(videoUri) < 2000;
    }

    /**
     * The dialog has no title. The left (negative) button discards the clip and the right
     * (positive) button uploads it anyway; both dismiss the dialog afterwards.
     */
    private void showShortVideoConfirmationDialog(Uri videoUri) {
        Resources resources = mApplicationContext.getResources();
        final VenueAlertDialog dialog = VenueAlertDialog.newInstance(
                "",
                resources.getString(R.string.videorecorder_warning_shortduration_message),
                resources.getString(R.string.videorecorder_warning_negative_button),
                resources.getString(R.string.videorecorder_warning_positive_button));
        dialog.setOnLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the local file means the short clip is gone and cannot be uploaded
                // later.
                AzureStorageHelper.deleteLocalFile(mApplicationContext, videoUri);
                dialog.dismiss();
            }
        });
        dialog.setOnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadVideo(videoUri);
                dialog.dismiss();
            }
        });
        // Shown through the activity's platform fragment manager, so mContext must still be a live
        // activity when the result arrives.
        dialog.show(mContext.getFragmentManager(), "");
    }

    /**
     * The upload is handed to WorkManager as a one-time request whose input is the video URI as a
     * string, so UploadWorker runs outside this presenter's lifetime; enqueue failures are only
     * logged, with no message to the user.
     */
    private void uploadVideo(Uri videoUri) {
        try {
            Data inputData = new Data.Builder().putString("", videoUri.toString()).build();
            WorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadWorker.class).setInputData(inputData).build();
            WorkManager.getInstance(mApplicationContext).enqueue(uploadWorkRequest);
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * SneakyThrows lets checked exceptions escape undeclared; a missing duration makes
     * Long.parseLong throw, and the exception propagates up to the catch in
     * handleRecordVideoResult.
     */
    @SneakyThrows
    private long getVideoDurationInMillis(Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mApplicationContext, videoUri);

        // The duration metadata is a decimal string of milliseconds; for example, "1850" parses to
        // 1850, which isShortVideo treats as short.
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        retriever.release();

        return duration;
    }

    /**
     * Launches a prepared intent directly on the captured activity, without the null check done by
     * the Class-based overload.
     */
    protected void startActivity(android.content.Intent intent){
        mContext.startActivity(intent);
    }

    protected void startActivity(Class<?> destinationActivity) {
        startActivity(destinationActivity, false, null);
    }

    protected void startActivity(Class<?> destinationActivity, boolean finishFirst) {
        startActivity(destinationActivity, finishFirst, null);
    }

    /**
     * With a null activity nothing launches and only an error is logged; extras are copied only
     * when non-null, and finishFirst closes the current screen after the new one starts, removing
     * it from the back stack.
     */
    protected void startActivity(Class<?> destinationActivity, boolean finishFirst, Bundle extras) {
        if(mContext == null) { Timber.e("Context is null"); return; }
        Intent intent = new Intent(mContext, destinationActivity);
        if(extras != null) { intent.putExtras(extras); }

        mContext.startActivity(intent);

        if(finishFirst) { mContext.finish(); }
    }

    /**
     * Any exception from finishing, including a null mContext, is logged instead of thrown.
     */
    protected void finishActivity() {
        try {
            mContext.finish();
        } catch (Exception e) {
            Timber.e(e, "Context is not activity");
        }
    }

    /**
     * Login state is cleared before navigating, and the current screen is finished so Back cannot
     * return to the logged-in view.
     */
    protected void logout() {
        LoginHandler.getInstance(mApplicationContext).logout();
        startActivity(ClubSelectorActivity.class, true);
    }

    @Override
    public void onClickItem(Onclick item) {
        // Dispatch is by exact type string; any unmatched type falls to default and shows the
        // item's toString in a snackbar.
        switch (item.getType()) {
            case "CALL_WEBVIEW":
                handleWebviewCall(item);
                break;
            // Ticket and season-card items open GameProductActivity with a shared-element
            // transition built from the item's image view, image path and title; the extras carry
            // the id and, for season cards, a type value that separates normal cards from lent
            // ones.
            case "CALL_TICKETDETAILS":
                Bundle ticketExtras = new Bundle();
                ticketExtras.putLong("TICKET_ID", item.getId());
                GameProductActivity.navigate(mViewOps.get().getActivityContext(),
                        item.getTransitionImageView(),
                        new ActivityTransitionViewModel(
                                item.getTransitionImagePath(), item.getTransitionTitle()),
                        ticketExtras);
                break;
            // Product and shop-product items take the same path: ShopProductActivity with the item
            // id under SELLABLE_ID.
            case "CALL_PRODUCTDETAILS":
                Intent intentProduct = new Intent(mContext, ShopProductActivity.class);
                intentProduct.putExtra("SELLABLE_ID",item.getId());
                startActivity(intentProduct);
                break;
            case "CALL_SHOPPRODUCTDETAILS":
                Intent intentShopProduct = new Intent(mContext, ShopProductActivity.class);
                intentShopProduct.putExtra("SELLABLE_ID",item.getId());
                startActivity(intentShopProduct);
                break;
            case "CALL_SEASONCARD_DETAILS_NORMAL":
                Bundle crmbrugbuExtras = new Bundle();
                crmbrugbuExtras.putLong("SEASONCARD_ID", item.getId());
                crmbrugbuExtras.putInt("SEASONCARD_TYPE", SeasonCardType.NORMAL.getValue());
                GameProductActivity.navigate(mViewOps.get().getActivityContext(),
                        item.getTransitionImageView(),
                        new ActivityTransitionViewModel(
                                item.getTransitionImagePath(), item.getTransitionTitle()),
                        crmbrugbuExtras);
                break;
            case "CALL_SEASONCARD_DETAILS_LEND":
                Bundle visuberettigetExtras = new Bundle();
                visuberettigetExtras.putLong("SEASONCARD_ID", item.getId());
                visuberettigetExtras.putInt("SEASONCARD_TYPE", SeasonCardType.LENT.getValue());
                GameProductActivity.navigate(mViewOps.get().getActivityContext(),
                        item.getTransitionImageView(),
                        new ActivityTransitionViewModel(
                                item.getTransitionImagePath(), item.getTransitionTitle()),
                        visuberettigetExtras);
                break;
            // Opens a bottom-aligned dialog with fixed text plus the item's type and id; each
            // button only reports, in a snackbar, which one was pressed.
            case "CALL_DETAILS":
                VenueDialogBuilder.create(mContext, R.layout.dialog_text_pos_neg_exit, "Overskrift",
                        "adskjf kljsdlfk ls mlksfl msdlkfm lksdmf lksdfl ksldkf lsdkf lksfm lkds flksdfl ksdl ksdlkf lsdkf lksd flsdkf lksdf lksdf fdlks lsfsfskflsd flsdkfKlikket på: " + item.getType() + " " + item.getId(),
                        "En action", "Nej tak", Gravity.BOTTOM, new VenueDialogBuilder.OnPosNegExitButtonClickListener() {
                            @Override
                            public void onPositive() {
                                mViewOps.get().showSnackBar("onPositive");
                            }

                            @Override
                            public void onNegative() {
                                mViewOps.get().showSnackBar("onNegative");
                            }

                            @Override
                            public void onExit() {
                                mViewOps.get().showSnackBar("onExit");
                            }
                        });
                break;

            case "CALL_TICKETFLOW":
                // A null target makes this case do nothing.
                if(item.getTarget() != null) {
                    if (!item.getTarget().startsWith("http://") && !item.getTarget().startsWith("https://")) {
                        item.setTarget("https://" + item.getTarget());
                    }

                    // A one-time login token is fetched first; on success it goes into the web
                    // view URL, and on error the same page opens without it.
                    mServiceHandler.getOneTimeToken(new OnGetResponseCallback<OneTimeToken>() {
                        @Override
                        public void onSuccess(OneTimeToken responseData) {
                            String url = item.getTarget();
                            if ("https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                                if(url.contains("?")) {
                                    url += "&login_by_token=" + responseData.getOneTimeToken();
                                } else {
                                    url += "?login_by_token=" + responseData.getOneTimeToken();
                                }
                                url += "&clientName=VenueApp";
                            } else if(url.contains("?")) {
                                url += "&clientName=VenueApp";
                            } else {
                                url += "?clientName=VenueApp";
                            }

                            Bundle extras = new Bundle();
                            extras.putLong("EVENT_ID", item.getId());
                            extras.putString("WEBVIEW_URL", url);
                            // The URL carries the login token, so only the target is logged
                            Timber.d("MainActivityPresenter Webview URL: %s", item.getTarget());
                            startActivity(WebViewActivity.class, false, extras);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Without a token, the URL gets only clientName, joined with "&" or
                            // "?" depending on whether a query is already present; the event id
                            // and the launch are the same as on success.
                            Bundle extras = new Bundle();
                            extras.putLong("EVENT_ID", item.getId());
                            String url = item.getTarget();
                            if(url.contains("?")) {
                                url += "&clientName=VenueApp";
                            } else {
                                url += "?clientName=VenueApp";
                            }
                            extras.putString("WEBVIEW_URL", url);
                            // This URL holds no token, so the whole value is logged.
                            Timber.d("MainActivityPresenter Webview URL: %s", extras.getString("WEBVIEW_URL"));
                            startActivity(WebViewActivity.class, false, extras);
                        }
                    });
                }
                break;
            // This case works only when the presenter's activity is MainActivity; on any other
            // activity the cast throws ClassCastException.
            case "CALL_VOUCHER_CLAIM":
                ((MainActivity) mContext).startVoucherClaimActivity(item);
                break;
            // Voucher and product redemption each open their own activity, passing the item id
            // under VOUCHER_ID or PRODUCT_ID.
            case "CALL_VOUCHER_REDEEM":
                Intent intentVoucherRedeem = new Intent(mContext, RedeemVoucherActivity.class);
                intentVoucherRedeem.putExtra("VOUCHER_ID",item.getId());
                startActivity(intentVoucherRedeem);
                break;
            case "CALL_REDEEMFLOW":
                Intent intentRedeem = new Intent(mContext, RedeemProductFlowActivity.class);
                intentRedeem.putExtra("PRODUCT_ID",item.getId());
                startActivity(intentRedeem);
                break;
            default:
                mViewOps.get().showSnackBar(item.toString());
                break;
        }
    }

    private void handleWebviewCall(Onclick item) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String target = item.getTarget();
            if(target.contains("?")) {
                target += "&clientName=VenueApp";
            } else {
                target += "?clientName=VenueApp";
            }
            if(!target.contains("http") && !target.contains("https")) {
                target = "https://" + target;
            }

            intent.setData(Uri.parse(target));
            startActivity(intent);
        }catch(ActivityNotFoundException e) {
            // When no installed app can handle the URL, the user sees a toast instead of the
            // exception.
            Toast.makeText(mContext, mContext.getString(R.string.program_not_installed),Toast.LENGTH_SHORT).show();
        }
    }

}
