/*
 * Fetches sellable categories through the service handler and passes the outcome to its fragment:
 * the list on success, or onLoadFailed on error.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.sellablecategories

import android.content.Context

import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.handlers.StorageHandler
import dk.oblarel.venue.models.rest.OnGetResponseCallback
import dk.oblarel.venue.models.venueapi.SellableCategory
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListPresenterBase

import timber.log.Timber

class SellableCategoriesPresenter(context: Context, private val mFragment: SellableCategoriesFragment): SwipeToRefreshListPresenterBase {

    private val mContext: Context = context
    private val mServiceHandler: ServiceHandler = ServiceHandler.getInstance(context)
    private val mStorageHandler: StorageHandler = StorageHandler.getInstance(context)

    override fun loadData(isRefreshing: Boolean) {
        // The result arrives through the callback rather than a return value, so the fragment is
        // updated only when the service handler invokes it.
        mServiceHandler.getSellablesCategories(object : OnGetResponseCallback<List<SellableCategory>> {
            // The list may be null and is forwarded as is; the fragment shows its empty label for
            // null just as for an empty list.
            override fun onSuccess(sellables: List<SellableCategory>?) {
                mFragment.onSellableCategoriesLoaded(sellables)
            }

            // The rows already shown stay as they are; the list stops loading and the failure is
            // shown.
            override fun onError(error: Throwable?) {
                Timber.e("Failed to load Sellables")
                mFragment.onLoadFailed()
            }
        })
    }

}
