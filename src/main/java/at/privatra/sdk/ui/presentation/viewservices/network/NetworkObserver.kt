package at.privatra.sdk.ui.presentation.viewservices.network

/**
 * An observer of the network status.
 */
interface NetworkObserver {
  /**
   * Determines whether the network state is connected.
   */
  val isNetworkConnected: Boolean
  /**
   * Determines whether the connected network is unstable.
   */
  val isBadNetwork: Boolean
}
