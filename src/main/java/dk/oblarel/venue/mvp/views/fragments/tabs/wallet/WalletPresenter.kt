/*
 * Loads the customer's events, event tickets, season cards, products and vouchers in one call,
 * rebuilds each list in place, caches the whole CustomerProducts under Cache/CustomerProducts,
 * resets the SeenEvents cache when needed and then gives the object to WalletFragment. The object
 * that is saved is the same one that is shown. On failure the cached entry is set to null and the
 * fragment reports the failure.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.wallet

import android.content.Context
import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.handlers.StorageHandler
import dk.oblarel.venue.models.datamodels.SeenEvents
import dk.oblarel.venue.models.rest.OnGetResponseCallback
import dk.oblarel.venue.models.venueapi.CustomerEvents
import dk.oblarel.venue.models.venueapi.CustomerProducts
import dk.oblarel.venue.models.venueapi.CustomerSeasonCards
import dk.oblarel.venue.models.venueapi.Event
import dk.oblarel.venue.models.venueapi.Product
import dk.oblarel.venue.models.venueapi.Voucher
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListPresenterBase

class WalletPresenter(private val mContext: Context, private val mFragment: WalletFragment) : SwipeToRefreshListPresenterBase {
    private val mServiceHandler: ServiceHandler = ServiceHandler.getInstance(mContext)
    private val mStorageHandler: StorageHandler = StorageHandler.getInstance(mContext)

    override fun loadData(isRefreshing: Boolean) {
        mServiceHandler.getEventsAndCustomerProduct(object : OnGetResponseCallback<CustomerProducts> {
            // Here customerProducts is non-null, and each of its five lists is dereferenced with
            // !!, so a null list throws before anything is cached.
            override fun onSuccess(customerProducts: CustomerProducts) {
                val events = customerProducts.allEvents
                // Each list is copied element by element into a new ArrayList, then the original
                // is cleared and refilled from the copy, keeping the same elements in the same
                // order; an empty list stays untouched because the refill runs only when the copy
                // has items. The four blocks below follow the same pattern.
                val eventsCopy = ArrayList<Event>()
                for (e in events!!) {
                    eventsCopy.add(e)
                }
                if (eventsCopy.size > 0) {
                    events.clear()
                    events.addAll(eventsCopy)
                }

                val eventTickets = customerProducts.events
                val eventTicketsCopy = ArrayList<CustomerEvents>()
                for (e in eventTickets!!) {
                    eventTicketsCopy.add(e)
                }
                if (eventTicketsCopy.size > 0) {
                    eventTickets.clear()
                    eventTickets.addAll(eventTicketsCopy)
                }

                val seasonTickets = customerProducts.seasons
                val seasonTicketsCopy = ArrayList<CustomerSeasonCards>()
                for (t in seasonTickets!!) {
                    seasonTicketsCopy.add(t)
                }
                if (seasonTicketsCopy.size > 0) {
                    seasonTickets.clear()
                    seasonTickets.addAll(seasonTicketsCopy)
                }

                val products = customerProducts.products
                val productsCopy = ArrayList<Product>()
                for (t in products!!) {
                    productsCopy.add(t)
                }
                if (productsCopy.size > 0) {
                    products.clear()
                    products.addAll(productsCopy)
                }

                val vouchers = customerProducts.vouchers
                val vouchersCopy = ArrayList<Voucher>()
                for (t in vouchers!!) {
                    vouchersCopy.add(t)
                }
                if (vouchersCopy.size > 0) {
                    vouchers.clear()
                    vouchers.addAll(vouchersCopy)
                }
                // For every pair of vouchers with equal ids, the inner one takes the outer one's
                // codeIds. Example: A1 and A2 share an id; in the pass for A1, A2 receives A1's
                // codeIds, and in the pass for A2 both already hold that value, so all vouchers
                // sharing an id end with the first one's codeIds, while vouchers with unique ids
                // keep their own.
                for (orig in customerProducts.vouchers!!) {
                    for (copy in customerProducts.vouchers!!) {
                        if (orig.id == copy.id) {
                            copy.codeIds = orig.codeIds
                        }
                    }
                }

                // Store customer products
                mStorageHandler.saveFile(CustomerProducts::class.java, customerProducts, "Cache", "CustomerProducts")

                // Check unseen events
                checkUnseenEvents(customerProducts)

                // Update view
                mFragment.onCustomerProductsLoaded(customerProducts)
            }

            // The cache is cleared so no earlier products are read later. The fragment's list
            // stops loading and the failure is shown.
            override fun onError(error: Throwable?) {
                // Store invalid customer products
                mStorageHandler.saveFile(CustomerProducts::class.java, null, "Cache", "CustomerProducts")
                // Runs after the cache has been set to null.
                mFragment.onLoadFailed()
            }
        })
    }

    /**
     * A new SeenEvents is written only when none could be read or data is null; when both exist,
     * the method returns without writing, whether or not every event id is found among the
     * non-null seenIds.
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
