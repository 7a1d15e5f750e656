/*
 * Drives a voucher claim screen: after the activity is created, it loads a voucher by the id
 * passed in the launching intent and hands it to the view, then wires the screen's button bar to
 * claim it. Claiming first checks the locally cached customer products so that a voucher already
 * in the cache is not claimed again. Otherwise it calls the claim service and, on success, copies
 * the returned code ids into the matching cached voucher and saves the cache back. Errors become a
 * snackbar or a dialog, and the already-saved dialog sends the user to the main screen's wallet
 * with a refresh flag.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dk.oblarel.venue.R;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.contracts.ShopProductContract;
import dk.oblarel.venue.mvp.contracts.VoucherClaimContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.dialogs.VenueMessageDialog;
import dk.oblarel.venue.widget.VenueTextView;

import java.io.IOException;

import retrofit2.HttpException;

import timber.log.Timber;

public class VoucherClaimPresenter extends BasePresenter<Context, VoucherClaimContract.RequiredViewOps>
	implements VoucherClaimContract.PresenterOps, VoucherClaimContract.RequiredPresenterModelOps
{

	/**
	 * Set only by a successful load; the claim button checks it for null and does nothing until
	 * then.
	 */
	private Voucher      mVoucher;
	/**
	 * Reads and writes the cached CustomerProducts file under the "Cache" and "CustomerProducts"
	 * names, used by both the duplicate check and the post-claim update.
	 */
	private StorageHandler mStorageHandler;

	public VoucherClaimPresenter( Context context, VoucherClaimContract.RequiredViewOps viewOps )
	{
		super( context, viewOps );
		mStorageHandler = StorageHandler.getInstance( viewOps.getActivityContext() );
	}

	// - PUBLIC METHODS
	@Override
	public void onPostCreate( Activity activity, Intent intent )
	{
		super.onPostCreate( activity, intent );
		// A missing extra yields 0, so no request is made and mVoucher stays null; for example,
		// VOUCHER_ID 42 loads voucher 42.
		long voucherId = intent.getLongExtra( "VOUCHER_ID", 0 );
		if ( voucherId > 0 )
		{
			mServiceHandler.getVoucherInfo( voucherId, new OnGetResponseCallback<Voucher>()
			{
				@Override
				public void onSuccess( Voucher voucher )
				{
					mVoucher = voucher;
					mViewOps.get().onVoucherLoaded( mVoucher );
				}

				@Override
				public void onError( Throwable throwable )
				{
					Timber.e( throwable );

					String genericError = mContext.getString( R.string.general_error_network );
					// For HTTP errors the body is parsed as the API Error model so the server's
					// own message can be shown. A body that cannot be read or parsed, or that
					// parses to null, falls back to the generic network message.
					if ( throwable instanceof HttpException )
					{
						HttpException exception = (HttpException) throwable;

						try
						{
							String responseString = exception.response().errorBody().string();
							dk.oblarel.venue.models.venueapi.Error error = new Gson().fromJson( responseString, dk.oblarel.venue.models.venueapi.Error.class );
							mViewOps.get().showSnackBar( error != null ? error.getError() : genericError );
						}
						catch ( IOException | JsonParseException e )
						{
							Timber.e( e );
							mViewOps.get().showSnackBar( genericError );
						}
					}
					else
					{
						mViewOps.get().showSnackBar( genericError );
					}
				}
			} );
		}

	}


	@Override
	public void onConfigurationChanged( ShopProductContract.RequiredViewOps viewOps )
	{

	}

	@Override
	public void onVenueButtonBarInit( VenueTextView button )
	{
		button.setText( R.string.button_take_voucher );
		button.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{

				CustomerProducts products = mStorageHandler.readFile( CustomerProducts.class, "Cache", "CustomerProducts" );

				if ( mVoucher == null )
				{
					return;
				}

				// Compares ids against every cached voucher; any match skips the claim request and
				// shows the already-saved dialog instead.
				boolean alreadySaved = false;
				if ( products != null && products.getVouchers() != null )
				{
					for ( Voucher voucher : products.getVouchers() )
					{
						if ( mVoucher.getId() == voucher.getId() )
						{
							alreadySaved = true;
						}
					}
				}

				if ( !alreadySaved )
				{
					mServiceHandler.claimVoucher( mVoucher.getId(), new OnGetResponseCallback<Voucher>()
					{
						@Override
						public void onSuccess( Voucher responseVoucher )
						{
							// The cache is read again when the response arrives, so the update
							// applies to the file as it is at that moment. Only vouchers already
							// in the cache get the new code ids; if the claimed voucher is not
							// cached, nothing is added and the file is saved unchanged.
							CustomerProducts products = mStorageHandler.readFile( CustomerProducts.class, "Cache", "CustomerProducts" );

							if ( products != null && products.getVouchers() != null )
							{
								for ( Voucher voucher : products.getVouchers() )
								{
									if ( responseVoucher.getId() == voucher.getId() )
									{
										voucher.setCodeIds( responseVoucher.getCodeIds() );
									}
								}

								mStorageHandler.saveFile( CustomerProducts.class, products, "Cache", "CustomerProducts" );
							}
							// The view is notified even when there was no cache file to update.
							mViewOps.get().onVoucherClaimed();
						}

						@Override
						public void onError( Throwable throwable )
						{
							// Failures that are not HTTP errors get the generic network snackbar
							// and no dialog.
							if ( !( throwable instanceof HttpException ) )
							{
								Timber.e( throwable );
								mViewOps.get().showSnackBar( mContext.getString( R.string.general_error_network ) );
								return;
							}

							boolean handled = false;

							try
							{
								// A parsed status code of 10 shows the voucher error dialog, whose
								// button only dismisses it. Any other code, an unreadable body, or
								// a null parse result (which throws here and is caught) leaves
								// handled false.
								if ( new Gson().fromJson( ( (HttpException) throwable ).response().errorBody().string(), dk.oblarel.venue.models.venueapi.Error.class ).getStatusCode() == 10 )
								{
									final VenueMessageDialog dialog = VenueMessageDialog.newInstance(
										mContext.getString( R.string.label_voucher_error_title ),
										mContext.getString( R.string.label_voucher_error_description )
									);
									dialog.setCancelable( true );
									dialog.setOnLeftClick( new View.OnClickListener()
									{
										@Override
										public void onClick( View view )
										{
											dialog.dismiss();
										}
									} );
									dialog.show( mContext.getFragmentManager(), "" );

									handled = true;
								}
							}
							catch ( Exception exception )
							{
								Timber.w( exception );
							}

							// Reached for any HTTP error not handled above, so the user is routed
							// as if the voucher were already saved.
							if ( !handled )
							{
								final VenueMessageDialog dialog = VenueMessageDialog.newInstance(
									mContext.getString( R.string.label_voucher_already_saved_title ),
									mContext.getString( R.string.label_voucher_already_saved_description )
								);
								dialog.setCancelable( true );
								dialog.setOnLeftClick( new View.OnClickListener()
								{
									@Override
									public void onClick( View view )
									{
										dialog.dismiss();

										// If the main activity is already in the task, CLEAR_TOP
										// closes the activities above it, and the FRAGMENT_WALLET
										// extra asks it to refresh the wallet. This activity is
										// finished before the start.
										Intent intent = new Intent( mContext, MainActivity.class );
										intent.putExtra( "FRAGMENT_WALLET", "refresh" );
										intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
										intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

										finishActivity();
										startActivity( intent );
									}
								} );
								dialog.show( mContext.getFragmentManager(), "" );
							}
						}
					} );
				}
				else
				{
					// Same dialog and wallet navigation as the server-side duplicate case, but
					// reached from the local cache without any network call.
					final VenueMessageDialog dialog = VenueMessageDialog.newInstance(
						mContext.getString( R.string.label_voucher_already_saved_title ),
						mContext.getString( R.string.label_voucher_already_saved_description )
					);
					dialog.setCancelable( true );
					dialog.setOnLeftClick( new View.OnClickListener()
					{
						@Override
						public void onClick( View view )
						{
							dialog.dismiss();

							Intent intent = new Intent( mContext, MainActivity.class );
							intent.putExtra( "FRAGMENT_WALLET", "refresh" );
							intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
							intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

							finishActivity();
							startActivity( intent );
						}
					} );
					dialog.show( mContext.getFragmentManager(), "" );
				}
			}
		} );
	}
}
