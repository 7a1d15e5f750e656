package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.token.BCLog
import at.privatra.sdk.ui.business.models.BCUiPayableAccount

import io.reactivex.functions.Consumer

/**
 * Consumes changes of the payable accounts.
 * Starts MCommerce with the first one if there is at least one payable account.
 */
internal class PayableAccountsConsumer(
    private val fragment: ViewModelBridge
) : Consumer<List<BCUiPayableAccount>> {

    override fun accept(payableAccounts: List<BCUiPayableAccount>) {
        BCLog.d(TAG, "Payableaccounts changed " + payableAccounts.size)
        // An empty list does nothing. Each non-empty emission starts mCommerce again, so list
        // order decides which account is used.
        if (payableAccounts.isNotEmpty()) {
            BCLog.d(TAG, "Payableaccounts Start mcommerce")
            // start MCommerce with the first payable account.
            fragment.viewModel.startMCommerce(payableAccounts.first())
        }
    }

    companion object {
        private const val TAG = "MCOMMERCE"
    }
}
