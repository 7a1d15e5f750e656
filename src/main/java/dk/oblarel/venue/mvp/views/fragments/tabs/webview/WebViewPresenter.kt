/*
 * Implements the swipe-to-refresh presenter contract with a loadData that issues no service call,
 * keeping a shared ServiceHandler next to the fragment.
 */
package dk.oblarel.venue.mvp.views.fragments.tabs.webview

import android.content.Context
import dk.oblarel.venue.handlers.ServiceHandler
import dk.oblarel.venue.mvp.views.fragments.tabs.common.SwipeToRefreshListPresenterBase

class WebViewPresenter(private val mContext: Context, private val mFragment: WebViewFragment) : SwipeToRefreshListPresenterBase {
    private val mServiceHandler: ServiceHandler = ServiceHandler.getInstance(mContext)

    override fun loadData(isRefreshing: Boolean) {
    }
}
