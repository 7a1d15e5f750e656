/*
 * Loads the home screen elements for MainFragment through the service handler and reports either
 * the list or a failure back to the fragment from a one-off callback.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.main

import android.content.Context
import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.models.rest.OnGetResponseCallback
import dk.oblarel.venue.models.venueapi.HomeElements
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListPresenterBase
import timber.log.Timber

class MainPresenter(context: Context, fragment: MainFragment):
    SwipeToRefreshListPresenterBase {

    private val mContext: Context = context
    private val mFragment: MainFragment = fragment

    private val mServiceHandler: ServiceHandler =
        ServiceHandler.getInstance(mContext)

    /**
     * The same request is made whether or not isRefreshing is set; the result arrives later
     * through the callback, not as a return value.
     */
    override fun loadData(isRefreshing: Boolean) {
        val callback = object: OnGetResponseCallback<List<HomeElements>> {
            override fun onSuccess(response: List<HomeElements>) {
                mFragment.onHomeElementsLoaded(response)
            }

            // The fragment keeps its previous rows; its list stops loading and the failure is
            // shown.
            override fun onError(error: Throwable) {
                Timber.e("Failed to load HomeElements")
                mFragment.onLoadFailed()
            }
        }

        mServiceHandler.getHomeElements(callback)
    }
}
