/*
 * Declares the card data source the UI depends on. RxJava Observables stream the wallet state,
 * card ids, per-card cell models, current index, header and payable accounts. Plain properties
 * give snapshots of the current card, account, contract and barcode, and suspend functions cover
 * card removal, QR processing, menus and onboarding or web view URLs.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.ui.business.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.WalletState
import at.privatra.sdk.ui.utils.rx.Nullable
import io.reactivex.Observable

interface CardRepository {
    companion object {
        const val DEFAULT_CARD = "DEFAULT_CARD"
    }

    val walletState: Observable<WalletState>
    val cardIds: Observable<List<String>>
    fun getCardModel(cardId: String): Observable<CardCellModel>
    val currentCardIndex: Int
    val currentCardIndexRelay: Observable<Int>
    val currentCardId: String?
    val appType: BCUiSdkConfig.AppType
    fun reloadCards()
    fun resetCurrentCardIndex()
    fun cancelPayment(cardId: String)
    /**
     * The header is wrapped in Nullable because RxJava 2 Observables cannot emit null.
     */
    val currentCardHeader: Observable<Nullable<CardHeaderModel>>
    val payableAccounts: Observable<List<BCUiPayableAccount>>
    fun getPayableAccountsList(): List<BCUiPayableAccount>
    val currentPayableAccount: BCUiPayableAccount?
    val currentContractId: String?
    @Throws(BCTokenException::class)
    fun canPay(): Boolean
    fun onMCommerceBarcodeRequest(paymentModel: PaymentModel)
    /**
     * These suspend functions must be called from a coroutine or another suspend function.
     */
    suspend fun removeCard(cardId: String?)
    suspend fun processQrCode(cardId: String?, qrCode: String?, miniAppId: String? = null): BCTokenQRCodeResponse
    suspend fun getCardMenu(): BCCardMenu
    fun createSettings(menu: BCCardMenu?): BCCardMenu
    suspend fun getOnboardingUrl(): String?
    suspend fun getVasWebViewUrl(): String
    suspend fun shouldAutoStartOnboarding(): Boolean
    val isDefaultCardAvailable: Boolean
    val showVasWebView: Boolean
    val currentBarcode: String?
}
