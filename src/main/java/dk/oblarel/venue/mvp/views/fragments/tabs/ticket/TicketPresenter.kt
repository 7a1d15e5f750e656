/*
 * Loads the customer's events through the shared ServiceHandler, caches the result under
 * Cache/CustomerProducts and hands the combined event list to TicketFragment. On success the data
 * is saved first, then the SeenEvents cache is checked, then the fragment's list is refreshed. On
 * failure the cached entry is overwritten with null, the fragment stops loading and a network
 * error snack bar is shown.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.ticket

import android.content.Context
import dk.oblarel.venue.R
import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.handlers.StorageHandler
import dk.oblarel.venue.models.datamodels.SeenEvents
import dk.oblarel.venue.models.rest.OnGetResponseCallback
import dk.oblarel.venue.models.venueapi.CustomerProducts
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListPresenterBase

class TicketPresenter(private val mContext: Context, private val mFragment: TicketFragment) : SwipeToRefreshListPresenterBase {
    private val mServiceHandler: ServiceHandler = ServiceHandler.getInstance(mContext)
    private val mStorageHandler: StorageHandler = StorageHandler.getInstance(mContext)

    override fun loadData(isRefreshing: Boolean) {
        mServiceHandler.getEventsAndCustomerProduct(object : OnGetResponseCallback<CustomerProducts> {
            // customerProducts may be null here; it is then saved as null, the SeenEvents cache is
            // reset and the fragment receives a null list.
            override fun onSuccess(customerProducts: CustomerProducts?) {
                // Store customer products
                mStorageHandler.saveFile(CustomerProducts::class.java, customerProducts, "Cache", "CustomerProducts")

                // Check unseen events
                checkUnseenEvents(customerProducts)

                // Refresh list
                mFragment.onEventElementsLoaded(customerProducts?.allEvents)
            }

            override fun onError(error: Throwable?) {
                // Store invalid customer products
                mStorageHandler.saveFile(CustomerProducts::class.java, null, "Cache", "CustomerProducts")

                // Display failed snack bar
                mFragment.onLoadDone()
                mFragment.showSnackBar(mContext.getString(R.string.general_error_network))
            }
        })
    }

    /**
     * A new SeenEvents is written only when none could be read or data is null. When both are
     * present, the loop returns at the first event whose id is not among the non-null seenIds, and
     * otherwise returns after checking every event, so nothing is written in either case; a null
     * allEvents or seenIds throws at its !!.
     */
    private fun checkUnseenEvents(data: CustomerProducts?) {
        val storageHandler = StorageHandler.getInstance(mContext)
        val seenEvents = storageHandler.readFile(SeenEvents::class.java, "Cache", "SeenEvents")

        // Read file
        if (seenEvents != null && data != null) {
            // Search through array

            for (event in data.allEvents!!) {

                var found = false
                for (id in seenEvents.seenIds!!) {
                    if (id != null) {
                        if (event.id == id) {
                            found = true
                            break
                        }
                    }
                }

                if (!found) {
                    return
                }
            }

            return
        }

        // Clear file
        val events = SeenEvents()
        storageHandler.saveFile(SeenEvents::class.java, events, "Cache", "SeenEvents")
    }
}
