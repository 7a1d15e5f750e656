/*
 * Provides a WebView that sets up JavaScript, storage, geolocation and zoom, and passes page
 * events to an optional OnWebListener. For file uploads, onShowFileChooser stores the page's
 * callback and opens a chooser with request code 10000. The host must forward the result to
 * onActivityResult, which resolves a camera file or a picked URI and then clears the stored state.
 * When a finished URL contains both "privatra" and "choose_sdk?consumer_scan_code=", JavaScript
 * reads a deeplink from the page, which is parsed and opened in MyPrivatraActivity. A local
 * broadcast receiver then waits for one tracking event, loads the success URL if it applies, and
 * unregisters itself.
 */
package dk.oblarel.venue.widget.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.privatra.sdk.ui.business.notification.BCUIEventKt;
import at.privatra.sdk.ui.business.notification.BCUiEvent;
import at.privatra.sdk.ui.business.notification.BCUiTrackingEvent;
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnConfirmPayment;
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnPaymentFailed;
import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnPaymentSuccessful;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import dk.oblarel.venue.R;
import dk.oblarel.venue.models.venueapi.config.ClubConfiguration;
import dk.oblarel.venue.mvp.views.activities.MyPrivatraActivity;
import dk.oblarel.venue.services.configuration.ClubConfigurationService;

import timber.log.Timber;

public class VenueWebView extends WebView {

    /**
     * Set in onShowFileChooser and answered and cleared in onActivityResult, so at most one
     * chooser is pending at a time.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private Context mContext;
    /**
     * Path of the temp file URI given to the camera. onActivityResult appends it to the files
     * directory path, so a path "/a.jpg" becomes "file:" + filesDir + "/a.jpg".
     */
    private String mCameraPhotoPath;
    /**
     * The single listener that receives URL-override and page-finished calls from
     * ContentCustomWebViewClient.
     */
    private OnWebListener mOnPageFinishedListener;
    private ContentCustomWebViewClient mContentCustomWebViewClient;
    /**
     * Parse result of the last deeplink. It is written before MyPrivatraActivity starts and read
     * by trackingBroadcastReceiver for the success URL. It is reset to null after any tracking
     * event or any failure while parsing or launching.
     */
    private PrivatraUrlParserResult mMostRecentPrivatraUrls = null;

    /**
     * Every constructor calls the matching WebView constructor and then init, so settings and
     * clients apply however the view is created.
     */
    public VenueWebView(Context context) {
        super(context);
        init(context, null);
    }

    public VenueWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VenueWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    public VenueWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs);
    }

    public VenueWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        // This call comes before the isInEditMode check, so it also runs in layout previews.
        VenueWebViewHelper.cleanWebviewFilesDir(context);

        // In the layout editor, settings and clients are skipped, which leaves
        // mContentCustomWebViewClient null.
        if (!isInEditMode()) {
            WebSettings mWebSettings = this.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            mWebSettings.setBuiltInZoomControls(false); // disable zoom controls
            mWebSettings.setDisplayZoomControls(false);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setLoadWithOverviewMode(true);
            mWebSettings.setGeolocationEnabled(true);
            // Geolocation data is stored under the app's files directory. The per-origin prompt
            // itself comes from ContentCustomWebChromeClient.
            mWebSettings.setGeolocationDatabasePath(context.getFilesDir().getPath());
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setAppCacheEnabled(false);
            mWebSettings.setDatabaseEnabled(true);
            mWebSettings.setDomStorageEnabled(true);


            // Kept in a field so enableProgressDialog can reach the same client later.
            mContentCustomWebViewClient = new ContentCustomWebViewClient();

            this.setWebViewClient(mContentCustomWebViewClient);
            this.setWebChromeClient(new ContentCustomWebChromeClient());

            // The smallest initial scale, together with wide viewport and overview mode, lets
            // pages open zoomed out to fit the width.
            this.setInitialScale(1);
        }
    }

    /**
     * The hosting activity must call this with its results. Only request code 10000, the one used
     * in onShowFileChooser, is handled. A cancelled or failed pick, or one with no data, leaves
     * results null, and the callback still receives that null.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 10000) {
            // No chooser is pending, for example when an earlier result already consumed the
            // callback.
            if (null == mFilePathCallback) {
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A missing data URI means the camera wrote into the EXTRA_OUTPUT file instead
                    // of returning a URI.
                    if (isImageFromCamera(intent)) {
                        if (null != mCameraPhotoPath) {
                            results = new Uri[]{Uri.parse("file:" + mContext.getFilesDir().getAbsolutePath() + mCameraPhotoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                    FirebaseCrashlytics.getInstance().log("Webview file: " + e);
                }
            }
            // The page's callback is always answered, even with null, so the page can open another
            // chooser. Clearing both fields ends this request.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
            mCameraPhotoPath = null;
        }
    }

    /**
     * Returns true for a null intent, or for one with no data URI and a null or empty data string.
     * A gallery pick that returns a content URI gives false.
     */
    private boolean isImageFromCamera(Intent data) {
        if (null == data) {
            return true;
        }

        Uri result = data.getData();
        String dataString = data.getDataString();

        return (null == result && (dataString == null || dataString.isEmpty()));
    }


    public void setWebListener(OnWebListener listener) {
        this.mOnPageFinishedListener = listener;
    }

    /**
     * The one-argument form turns on pinch zoom but keeps the on-screen zoom buttons hidden.
     */
    public void enableZoom(boolean enable) {
        this.enableZoom(enable, false);
    }

    public void enableZoom(boolean enable, boolean enableFullZoomControls) {
        getSettings().setBuiltInZoomControls(enable);
        getSettings().setDisplayZoomControls(enableFullZoomControls);
    }

    /**
     * shouldOverrideUrlLoading's return decides whether the WebView skips loading the URL itself.
     */
    public interface OnWebListener {
        void onWebPagePageLoad(WebView wv, String titleUrl);

        void onPageFinished(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

    /**
     * Needs a view built outside edit mode, because init creates the client only there.
     */
    public void enableProgressDialog(boolean enabled) {
        mContentCustomWebViewClient.enableProgressDialog(enabled);
    }

    private class ContentCustomWebViewClient extends WebViewClient {
        /**
         * Created lazily on the first resource load while enabled, and never reset to null, so one
         * client shows one dialog instance.
         */
        ProgressDialog progressDialog;
        boolean enableProgressDialog;

        public void enableProgressDialog(boolean enabled) {
            enableProgressDialog = enabled;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without a listener, false lets the WebView load every URL itself.
            if (mOnPageFinishedListener != null) {
                return mOnPageFinishedListener.shouldOverrideUrlLoading(view, url);
            }

            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // onLoadResource fires for every resource, so the null check keeps it to a single
            // dialog.
            if (enableProgressDialog && progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle("Loading");
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both substrings must appear. A URL containing "privatra" and
            // "choose_sdk?consumer_scan_code=123" matches, but the same host without that query
            // does not.
            if (url.contains("privatra") && url.contains("choose_sdk?consumer_scan_code=")) {
                // The selected club's configuration supplies the SDK host. Its lowercased form is
                // used as the element id in the page.
                ClubConfiguration clubConfig = ClubConfigurationService.Companion.getSelectedClub(mContext);
                String sdkHost = clubConfig.getPrivaTraSdkHost();

                Timber.d("Sdk host: " + sdkHost);

                // The script returns the data-deeplink attribute of that element. The value
                // arrives asynchronously as the JSON-encoded script result and is handed to
                // PrivatraUrlParser.parse.
                view.evaluateJavascript("document.getElementById('" + sdkHost.toLowerCase() + "').getAttribute('data-deeplink')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String url) {
                        try {
                            // Any exception from parsing onward falls into the catch, which drops
                            // the stored URLs so the receiver never works from this attempt's
                            // data.
                            mMostRecentPrivatraUrls = PrivatraUrlParser.parse(url);

                            // Registered before the activity starts so its tracking events are
                            // caught. The receiver removes itself after the first event.
                            LocalBroadcastManager.getInstance(mContext).registerReceiver(
                                    trackingBroadcastReceiver,
                                    new IntentFilter(BCUiTrackingEvent.Companion.getActionName()));

                            Intent i = MyPrivatraActivity.newInstance(mContext, clubConfig.getPrivaTraSdkHost(), clubConfig.getPrivaTraAppScheme(), mMostRecentPrivatraUrls);
                            getActivity().startActivity(i);
                            // Leaves the choose_sdk page, so returning to this view shows the page
                            // before it.
                            view.goBack();
                        } catch (Exception e) {
                            Timber.e(e);
                            mMostRecentPrivatraUrls = null;
                        }
                    }
                });
            }

            // Runs on every finished page, right after the deeplink script is scheduled and before
            // its result arrives.
            if (mOnPageFinishedListener != null) {
                mOnPageFinishedListener.onPageFinished(view, url);
            }

            if (enableProgressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class ContentCustomWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // Asks the user for each origin. OK grants, and Cancel or dismissing the dialog
            // denies. Retain is false, so the choice isn't remembered and the prompt returns next
            // time.
            new AlertDialog.Builder(mContext)
                    .setMessage(mContext.getString(R.string.webview_location_prompt, origin))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }

        // Upload files from the web page
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // An unanswered earlier callback gets null before it is replaced, so the page isn't
            // left waiting on it.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent contentSelectionIntent = filePickerIntentFactory();
            Intent takePictureIntent = takePictureIntentFactory();

            Intent[] intentArray;
            // The camera entry is offered only when takePictureIntentFactory returns an intent;
            // otherwise the chooser lists just the image picker.
            intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            // Casts the WebView's context to an Activity. The result comes back through that
            // activity, which must forward it to onActivityResult.
            Activity activity = (Activity) webView.getContext();
            activity.startActivityForResult(chooserIntent, 10000);
            // Returning true tells the WebView the callback will be answered later, in
            // onActivityResult.
            return true;
        }

        /**
         * The one-element array lets the anonymous permission listener replace the intent. Returns
         * null when no camera app resolves or the temp file can't be created.
         */
        private Intent takePictureIntentFactory() {
            final Intent[] takePictureIntent = {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)};

            if (takePictureIntent[0].resolveActivity(mContext.getPackageManager()) != null) {
                takePictureIntent[0].putExtra("android.intent.extra.screenOrientation",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                Uri fileUri = VenueWebViewHelper.createTempWebviewFile(mContext);
                if (fileUri != null) {
                    takePictureIntent[0].putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    takePictureIntent[0].setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Side effect: onActivityResult reads this path once the camera returns.
                    mCameraPhotoPath = fileUri.getPath();
                } else {
                    takePictureIntent[0] = null;
                }

                // Dexter asks for the camera permission. The cast requires mContext to be an
                // Activity, so the view must be built with an Activity context.
                Dexter.withActivity((Activity) mContext)
                        .withPermission(Manifest.permission.CAMERA)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(final PermissionGrantedResponse response) {
                                // Do nothing
                            }

                            @Override
                            public void onPermissionDenied(final PermissionDeniedResponse response) {
                                Toast.makeText(mContext, R.string.label_permission_camera_picture_denied, Toast.LENGTH_LONG).show();
                                takePictureIntent[0] = null;
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(final PermissionRequest permission, final PermissionToken token) {
                                // Silently accept the request.
                                token.continuePermissionRequest();
                            }
                        })
                        .check();
            }
            return takePictureIntent[0];
        }
    }

    /**
     * Only openable image types are offered, so the page receives a URI that can be opened as a
     * stream.
     */
    private Intent filePickerIntentFactory() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. A ContextThemeWrapper around an
     * Activity returns that Activity, and a chain without one returns null.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Handles one tracking event per registration. Confirm and success load the success URL,
     * failure only logs, and any other event throws into the catch. The finally block clears the
     * stored URLs and unregisters, so each deeplink launch handles at most one event.
     */
    private BroadcastReceiver trackingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                BCUiEvent bcUiEvent = BCUIEventKt.toBCUiEvent(intent);

                if (bcUiEvent instanceof BCUiTrackingEventOnConfirmPayment) {
                    Timber.d("Confirm");
                    // Confirmation loads the same success URL as a successful payment.
                    loadUrl(mMostRecentPrivatraUrls.getSuccess());
                } else if (bcUiEvent instanceof BCUiTrackingEventOnPaymentSuccessful) {
                    Timber.d("Success");
                    loadUrl(mMostRecentPrivatraUrls.getSuccess());
                } else if (bcUiEvent instanceof BCUiTrackingEventOnPaymentFailed) {
                    Timber.d("Failed");
                } else {
                    throw new IllegalStateException("Unexpected value: " + bcUiEvent);
                }
            } catch (Exception e) {
                Timber.e(e);
            } finally {
                mMostRecentPrivatraUrls = null;
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(trackingBroadcastReceiver);
            }
        }
    };
}
