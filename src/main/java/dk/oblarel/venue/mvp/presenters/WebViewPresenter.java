/*
 * Opens a URL from the intent in a VenueWebView with a progress dialog, then routes every
 * navigation. Network URLs get a clientName query parameter and stay in the web view. Other
 * schemes go to an external app when one can handle them. Navigated URLs are matched against path
 * markers that end a payment or add-card flow. The progress dialog is created in initializeWebView
 * and dismissed from the listener's onPageFinished.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import dk.oblarel.venue.R;
import dk.oblarel.venue.mvp.contracts.WebViewContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.ReceiptActivity;
import dk.oblarel.venue.mvp.views.dialogs.VenueMessageDialog;
import dk.oblarel.venue.widget.webview.VenueWebView;

import timber.log.Timber;

public class WebViewPresenter extends BasePresenter<Context, WebViewContract.RequiredViewOps>
	implements WebViewContract.PresenterOps
{

	// - MEMBER VARIABLES
	private VenueWebView mWebView;
	/**
	 * Created only when the intent carries a URL, and cancelable unless that URL contains the
	 * payment_method string.
	 */
	private Dialog       mProgressDialog;

	// - PUBLIC METHODS
	// - Initializers
	public WebViewPresenter( Context context, WebViewContract.RequiredViewOps viewOps )
	{
		super( context, viewOps );
	}

	@Override
	public void onConfigurationChanged( WebViewContract.RequiredViewOps viewOps )
	{
		// NO OP
	}

	@Override
	public void initializeWebView( VenueWebView webView, Intent intent )
	{
		this.mWebView = webView;

		String url = intent.getStringExtra( "WEBVIEW_URL" );
		if ( null != url )
		{
			// A payment URL gets a dialog that the back button cannot dismiss while the page
			// loads.
			if ( url.contains( mContext.getString( R.string.payment_method ) ) )
			{
				mProgressDialog = setupProgressDialog( mContext, false );
			}
			else
			{
				mProgressDialog = setupProgressDialog( mContext, true );
			}
			mProgressDialog.show();
		}

		// Through the web view's listener, so that its own client still opens the payment SDK's deep links
		mWebView.setWebListener( new VenueWebView.OnWebListener()
		{
			public void onWebPagePageLoad( WebView wv, String titleUrl )
			{
			}

			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{

				if ( url.contains( "?" ) )
				{
					url += "&clientName=VenueApp";
				}
				else
				{
					url += "?clientName=VenueApp";

				}

				// The path markers are checked against the requested URL right after loadUrl is
				// issued, not after the page has loaded.
				if ( URLUtil.isNetworkUrl( url ) )
				{
					view.loadUrl( url );
					onPageFinishedLoading( view, url );
					return false;
				}
				else
				{
					// Returning true keeps the web view from loading a non-network scheme. When no
					// app resolves it, the navigation is simply dropped.
					if ( appInstalledOrNot( url ) )
					{
						Intent sendIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
						startActivity( sendIntent );
					}

					return true;
				}

			}

			public void onPageFinished( WebView view, String url )
			{
				if ( mProgressDialog.isShowing() )
				{
					mProgressDialog.dismiss();
				}
			}

		} );

		// The intent's URL is loaded as given; the clientName parameter is added only to later
		// navigations that pass through shouldOverrideUrlLoading.
		mWebView.loadUrl( url );
	}

	private void onPageFinishedLoading( WebView view, String url )
	{
		Timber.d( "Finished:" + url );

		// The markers are tested in order and the first match wins. A URL with none of them leaves
		// the screen as it is.
		if ( url.contains( "/failedUrl" ) )
		{
			final VenueMessageDialog dialog = VenueMessageDialog.newInstance( mContext.getString( R.string.label_payment_error ), mContext.getString( R.string.label_payment_error_description ) );
			dialog.setCancelable( false );
			dialog.setOnLeftClick( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					dialog.dismiss();
					finishActivity();
				}
			} );
			dialog.show( mContext.getFragmentManager(), "" );
		}
		else if ( url.contains( "/successUrl" ) )
		{
			//Redirect to the receipt
			Intent intent = new Intent( mContext, ReceiptActivity.class );
			// The receipt screen is started before this activity finishes.
			startActivity( intent );

			finishActivity();
		}
		else if ( url.contains( "/addCardSuccess" ) )
		{

			finishActivity();

			Toast.makeText( mContext, R.string.label_card_added, Toast.LENGTH_SHORT ).show();
		}
		else if ( url.contains( "/addCardFailed" ) )
		{

			final VenueMessageDialog dialog = VenueMessageDialog.newInstance( mContext.getString( R.string.label_add_card_error ), mContext.getString( R.string.label_add_card_error_description ) );
			dialog.setCancelable( false );
			dialog.setOnLeftClick( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					dialog.dismiss();
					finishActivity();
				}
			} );
			dialog.show( mContext.getFragmentManager(), "" );
		}
	}

	private boolean appInstalledOrNot( String uri )
	{
		// resolveActivity returns null when no installed activity handles the URI, so this gives
		// false.
		return null != new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) ).resolveActivity( mContext.getPackageManager() );
	}

	private Dialog setupProgressDialog( Context context, boolean cancelable )
	{
		// The dialog only holds the view_progress layout; the caller decides when to show it.
		Dialog d = new Dialog( context );
		d.setCancelable( cancelable );
		d.setContentView( R.layout.view_progress );
		return d;
	}

}
