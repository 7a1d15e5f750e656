package at.privatra.sdk.ui.presentation.viewservices.network

import android.content.Context
import at.privatra.sdk.core.network.BCNetworkUtil

/**
 * Reads the network state from the system at each access.
 */
internal class NetworkObserverImpl(private val context: Context) : NetworkObserver {
    /**
     * This value is not cached. Two reads in a row can disagree if the connection changes between
     * them.
     */
    override val isNetworkConnected: Boolean
        get() = BCNetworkUtil.isNetworkConnected(context)

    override val isBadNetwork: Boolean
        get() = BCNetworkUtil.isBadNetwork(context)
}
