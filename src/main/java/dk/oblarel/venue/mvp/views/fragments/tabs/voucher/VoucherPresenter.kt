/*
 * Fetches the voucher list through the shared ServiceHandler whenever the list loads or is
 * refreshed and passes it straight to VoucherFragment, with no caching; a failure is logged
 * through Timber and reported to the fragment.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.voucher

import android.content.Context
import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.models.rest.OnGetResponseCallback
import dk.oblarel.venue.models.venueapi.Voucher
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListPresenterBase
import timber.log.Timber

class VoucherPresenter(private val mContext: Context, private val mFragment: VoucherFragment) : SwipeToRefreshListPresenterBase {
    private val mServiceHandler: ServiceHandler = ServiceHandler.getInstance(mContext)

    override fun loadData(isRefreshing: Boolean) {
        mServiceHandler.getVouchers(object : OnGetResponseCallback<List<Voucher>?> {
            // A null list is forwarded unchanged.
            override fun onSuccess(vouchers: List<Voucher>?) {
                // Update view
                mFragment.onVouchersLoaded(vouchers)
            }

            // The rows already shown stay; the list stops loading and the failure is shown.
            override fun onError(error: Throwable?) {
                Timber.e("Failed to load Vouchers")
                mFragment.onLoadFailed()
            }
        })
    }

}
