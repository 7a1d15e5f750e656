/*
 * Loads sellable products for SellableFragment, passing an optional category id to the service
 * handler. Each successful result is stored through the storage handler and then handed to the
 * fragment; a failure only logs and tells the fragment.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.sellable

import android.content.Context
import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.handlers.StorageHandler
import dk.oblarel.venue.models.rest.OnGetResponseCallback
import dk.oblarel.venue.models.venueapi.Sellable
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListPresenterBase
import timber.log.Timber

class SellablePresenter (context: Context,
                         fragment: SellableFragment,
                         private val mCategoryId: String? = null):
    SwipeToRefreshListPresenterBase {

    private val mContext: Context = context
    private val mFragment: SellableFragment = fragment

    private val mServiceHandler: ServiceHandler =
        ServiceHandler.getInstance(mContext)
    private val mStorageHandler: StorageHandler =
        StorageHandler.getInstance(mContext)

    override fun loadData(isRefreshing: Boolean) {
        val callback = object: OnGetResponseCallback<List<Sellable>> {
            override fun onSuccess(sellables: List<Sellable>?) {
                // The list, which may be null, is saved under the names "Cache" and "Sellables"
                // before the fragment sees it, so the cache holds the latest successful load.
                mStorageHandler.saveFileList(Sellable::class.java, sellables, "Cache", "Sellables")
                mFragment.onSellableProductsLoaded(sellables)
            }

            // The cache and the rows already shown stay; the list stops loading and the failure
            // is shown.
            override fun onError(error: Throwable?) {
                Timber.e("Failed to load Sellables")
                mFragment.onLoadFailed()
            }
        }
        // isRefreshing does not change the request; results come back through the callback.
        mServiceHandler.getSellables(mCategoryId, callback)
    }

}
