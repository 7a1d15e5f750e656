package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import io.reactivex.disposables.Disposable

/***
 * Class used for processing different types of navigation events
 */
interface NavigationService : Disposable {
    /**
     * As a Disposable, an implementation is released through dispose.
     */
    fun subscribeViewRequest(viewRequest: ViewRequest<NavigationRequest>)
    /**
     * Handles one request directly, without going through a subscribed ViewRequest.
     */
    fun executeNavigationRequest(navRequest: NavigationRequest)
}
