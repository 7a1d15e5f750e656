/*
 * Shows or dismisses a message dialog inside the given fragment in response to requests from a
 * view-request stream. Each request is moved to the main thread and handed to
 * executeMessageRequest, which replaces or dismisses the dialog found under a fixed tag. dispose
 * ends all subscriptions.
 */
package at.privatra.sdk.ui.presentation.viewservices.message

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.presentation.views.dialog.MessageDialog
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Implementation of the message service
 */
class MessageServiceImpl(private val currentFragment: Fragment? = null) : MessageService {

    companion object {
        /**
         * The same tag is used to show the dialog and to look it up again later for dismissal.
         */
        private const val MESSAGE_DIALOG_FRAGMENT_TAG = "message_dialog_fragment"
    }

    private val disposables = CompositeDisposable()

    override fun subscribeMessageRequests(viewRequest: ViewRequest<MessageRequest>) {
        // Fragment transactions must run on the main thread. A failing request is logged and
        // delivery continues; an upstream error is logged.
        disposables.add(viewRequest.notifications
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.d("Message request $it was received")
                try {
                    executeMessageRequest(it)
                } catch (e: Exception) {
                    Timber.e(e, "Message request $it could not be executed")
                }
            }, { Timber.e(it, "Message request stream failed") }))
    }

    override fun executeMessageRequest(messageRequest: MessageRequest) {
        when (messageRequest) {
            is DialogRequest -> {
                // Dismissing first keeps an earlier message dialog from staying under the new one.
                dismissMessageDialog()
                val dialog: DialogFragment = MessageDialog.createInstance(messageRequest.model)
                // Back press and touches outside the dialog don't close it.
                dialog.isCancelable = false
                // With no fragment the request does nothing; showNow commits at once, so a later
                // tag lookup finds the dialog.
                currentFragment?.childFragmentManager?.let {
                    dialog.showNow(it, MESSAGE_DIALOG_FRAGMENT_TAG)
                }
            }
            is DismissRequest -> dismissMessageDialog()
        }
    }

    private fun dismissMessageDialog() {
        val dialogFragment: DialogFragment? =
            currentFragment?.childFragmentManager?.findFragmentByTag(MESSAGE_DIALOG_FRAGMENT_TAG) as? DialogFragment
        dialogFragment?.dismiss()
    }

    // region Disposable
    override fun isDisposed(): Boolean = disposables.isDisposed

    override fun dispose() {
        disposables.dispose()
    }
    // endregion
}
