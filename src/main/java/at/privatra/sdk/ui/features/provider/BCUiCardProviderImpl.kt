/*
 * Forwards every card query straight to the CardRepository. Values, nulls and thrown
 * BCTokenException come unchanged from the repository.
 */
package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.BCUiPayableAccount

/**
 * Implementation of a [BCUiCardProvider] for accessing card information, such as the name, the currency and the barcode.
 */
internal class BCUiCardProviderImpl(
    private val cardRepository: CardRepository
) : BCUiCardProvider {

    override fun getPayableAccounts(): List<BCUiPayableAccount> {
        return cardRepository.getPayableAccountsList()
    }

    /**
     * The annotation declares the exception to Java callers.
     */
    @Throws(BCTokenException::class)
    override fun getCurrentPayableAccount(): BCUiPayableAccount? {
        return cardRepository.currentPayableAccount
    }

    override fun getCurrentContractId(): String? {
        return cardRepository.currentContractId
    }

    override fun getCurrentBarcode(): String? {
        return cardRepository.currentBarcode
    }

    @get:Throws(BCTokenException::class)
    override val canPay: Boolean
        get() = cardRepository.canPay()
}
