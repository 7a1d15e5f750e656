package at.privatra.sdk.ui.presentation.viewservices.message

import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import io.reactivex.disposables.Disposable

/**
 * View service for showing messages to the user
 *
 */
interface MessageService : Disposable {


    /**
     * Subscribes to the provided observable for the view request events.
     *
     * 1. Register event observer to the provided observable.
     * 2. Always execute all messageRequest events passed to this method
     *
     * @param viewRequest observable that receives messageRequests
     */
    fun subscribeMessageRequests(viewRequest: ViewRequest<MessageRequest>)

    /**
     * Perform the {messageRequest} with its parameters
     *
     * @param messageRequest represents the messageRequest request to be executed
     */
    fun executeMessageRequest(messageRequest: MessageRequest)
}
