/*
 * Redeems one voucher the customer holds. onPostCreate reads the voucher id from the launching
 * intent and finds it in the cached CustomerProducts. onRedeem sends the voucher's first code to
 * the service, removes the voucher from the cache on success, logs an analytics event and shows a
 * result dialog that returns to the wallet. onPostCreate must run before onRedeem, since it sets
 * both the voucher and the storage handler that onRedeem uses.
 */
package dk.oblarel.venue.mvp.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import dk.oblarel.venue.handlers.GoogleAnalyticsHandler;
import dk.oblarel.venue.handlers.StorageHandler;
import dk.oblarel.venue.models.rest.OnGetResponseCallback;
import dk.oblarel.venue.models.venueapi.CustomerProducts;
import dk.oblarel.venue.models.venueapi.Voucher;
import dk.oblarel.venue.mvp.contracts.RedeemVoucherContract;
import dk.oblarel.venue.mvp.presenters.base.BasePresenter;
import dk.oblarel.venue.mvp.views.activities.MainActivity;
import dk.oblarel.venue.mvp.views.dialogs.VenueRedeemDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import timber.log.Timber;

public class RedeemVoucherPresenter extends BasePresenter<Context, RedeemVoucherContract.RequiredViewOps> implements RedeemVoucherContract.PresenterOps, RedeemVoucherContract.RequiredPresenterModelOps {

    private Voucher mVoucher;
    /**
     * Assigned in onPostCreate from the activity and read in onRedeem's success path, so it stays
     * null until onPostCreate runs.
     */
    private StorageHandler mStorageHandler;

    public RedeemVoucherPresenter(Context context, RedeemVoucherContract.RequiredViewOps viewOps) {
        super(context, viewOps);
    }

    @Override
    public void onPostCreate(Activity activity, Intent intent) {
        super.onPostCreate(activity, intent);

        mStorageHandler = StorageHandler.getInstance(activity);

        boolean voucherFound = false;
        // A missing extra yields 0, which skips the lookup and leaves mVoucher null; a positive id
        // with no match only logs an error.
        long voucherId = intent.getLongExtra("VOUCHER_ID", 0);

        if (voucherId > 0) {
            CustomerProducts mCustomerProducts = mStorageHandler.readFile(CustomerProducts.class, "Cache", "CustomerProducts");
            for (Voucher mVoucher : mCustomerProducts.getVouchers())
                if (mVoucher.getId() == voucherId) {
                    this.mVoucher = mVoucher;
                    voucherFound = true;
                    break;
                }

            if (!voucherFound)
                Timber.e("Voucher not found");
        }
    }

    @Override
    public void onRedeem() {
        // Without a voucher, redemption is skipped and only logged.
        if (mVoucher == null) {
            Timber.e("Voucher not found");
            return;
        }

        // Only the first code id is sent, so the list must hold at least one entry.
        mServiceHandler.redeemVoucher(mVoucher.getCodeIds().get(0), new OnGetResponseCallback<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> object) {
                CustomerProducts mCustomerProducts = mStorageHandler.readFile(CustomerProducts.class, "Cache", "CustomerProducts");
                List<Voucher> vouchersToDelete = new ArrayList<>();

                // Every cached voucher with the same id is collected and then removed after the
                // loop, which avoids modifying the list while iterating it.
                for (Voucher voucher : mCustomerProducts.getVouchers())
                    if (mVoucher.getId() == voucher.getId())
                        vouchersToDelete.add(voucher);

                if (vouchersToDelete.size() > 0)
                    mCustomerProducts.getVouchers().removeAll(vouchersToDelete);

                mStorageHandler.saveFile(CustomerProducts.class, mCustomerProducts, "Cache", "CustomerProducts");
                // Logged only on success, keyed by the voucher id.
                mAnalytics.logEvent("select_content", mVoucher.getId(), GoogleAnalyticsHandler.ContentType.VOUCHER_REDEEMED);

                // Vouchers pass 0 as the amount, and the dialog is not cancelable, so its left
                // button is the way out.
                final VenueRedeemDialog venueRedeemDialog = VenueRedeemDialog.newInstance(mVoucher.getHeader(), 0, true);
                venueRedeemDialog.setCancelable(false);
                venueRedeemDialog.setOnLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent refreshActivity = new Intent(mContext, MainActivity.class);
                        refreshActivity.putExtra("FRAGMENT_WALLET", "refresh");
                        refreshActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        refreshActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finishActivity();
                        startActivity(refreshActivity);
                    }
                });
                venueRedeemDialog.show(mContext.getFragmentManager(), "");
            }

            @Override
            public void onError(Throwable error) {
                // On failure the cache is untouched; a toast is shown, and the dialog's left
                // button takes the same route back to MainActivity with the wallet refresh extra
                // as on success.
                Toast.makeText(mContext, "Something went wrong", Toast.LENGTH_SHORT).show();
                final VenueRedeemDialog venueRedeemDialog = VenueRedeemDialog.newInstance(mVoucher.getHeader(), 0, false);
                venueRedeemDialog.setCancelable(false);
                venueRedeemDialog.setOnLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent refreshActivity = new Intent(mContext, MainActivity.class);
                        refreshActivity.putExtra("FRAGMENT_WALLET", "refresh");
                        refreshActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        refreshActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finishActivity();
                        startActivity(refreshActivity);
                    }
                });
                venueRedeemDialog.show(mContext.getFragmentManager(), "");
            }
        });
    }

    @Override
    public void onOrder() {

    }

    @Override
    public void onConfigurationChanged(RedeemVoucherContract.RequiredViewOps viewOps) {

    }


}
