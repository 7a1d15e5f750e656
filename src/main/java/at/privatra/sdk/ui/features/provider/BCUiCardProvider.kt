package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.ui.business.models.BCUiPayableAccount

import java.io.Serializable

/**
 * Provider for accessing card information
 */
interface BCUiCardProvider : Serializable {

    /**
     * Get a list of all payable accounts
     */
    fun getPayableAccounts(): List<BCUiPayableAccount>

    /**
     * Get the account currently bound to this wallet token
     *
     * @throws BCTokenException if no current contract could be found
     */
    @Throws(BCTokenException::class) fun getCurrentPayableAccount(): BCUiPayableAccount?

    /**
     * Get the contract id, that the app is currently bound to
     */
    fun getCurrentContractId(): String?

    /**
     * Get a barcode different from the default one
     *
     * @return A dynamic privatra, if enabled in token, otherwise static Privatra. If no contract is found, return contract id
     */
    fun getCurrentBarcode(): String?

    /**
     * Query if the merchant integration can be used at the moment (card is set up and barcode service set up)
     *
     * @return true, if the card can be used to pay, false otherwise
     * @throws BCTokenException if no current contract is found in token
     */
    @get:Throws(BCTokenException::class) val canPay: Boolean
}
