/*
 * Tracks one card's display state (the card, its barcode load state, any payment state, and
 * whether its overlay shows) and builds new models as card, payment and barcode updates arrive.
 * The merge methods return fresh instances, while updateExpiryState, reset and toggleOverlay
 * change this one in place. A successful payment whose overlay uses PAYMENT_SUCCESS starts a timer
 * that later sets showOverlay on the returned model and calls the given callback on the timer's
 * own thread. canPay allows payment only for an active card with a loaded barcode, no payment
 * state and no blocker overlay.
 */
package at.privatra.sdk.ui.business.models

import android.content.Context
import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCOverlayDisplayStrategy
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.business.card.toCardCellModel
import java.util.Date
import java.util.Timer
import java.util.TimerTask

internal data class CardModel(
    val card: BCCard?,
    var barcodeState: BarcodeState = BarcodeStateNotLoaded,
    var paymentState: PaymentState? = null,
    var showOverlay: Boolean = false,
) {
    /**
     * This is declared in the body, not the constructor, so data-class copy and equals ignore it,
     * and each merge has to pass it on by hand.
     */
    private var cellModelCache: CardCellModel? = null

    /**
     * The cache is used only while the overlay is hidden; otherwise a fresh cell model is built on
     * every call and is not stored.
     */
    fun getCardCellModel(context: Context, numOfCards: Int, isLoading: Boolean) = when {
        cellModelCache != null && !showOverlay -> cellModelCache!!
        else -> toCardCellModel(context, numOfCards, isLoading)
    }

    fun mergeWithCard(newCard: BCCard?): CardModel {
        val c = barcodeState
        val d = paymentState
        return CardModel(
            card = newCard,
            barcodeState = c,
            paymentState = d,
            showOverlay = when (newCard?.overlay?.type) {
                // Any earlier showOverlay value is dropped here and worked out again from the new
                // card's overlay.
                BCOverlayType.WARNING -> newCard?.overlay?.displayStrategy == BCOverlayDisplayStrategy.IMMEDIATE
                BCOverlayType.BLOCKER -> true
                null -> false
            },
        ).also {
            it.cellModelCache = this.cellModelCache
        }
    }

    fun mergeWithPayment(context: Context, newPaymentState: PaymentState, updateAction: () -> Unit): CardModel {
        // An expired barcode takes no payment updates
        if (this.barcodeState is BarcodeStateExpired) return this
        // Only a blocker overlay stays visible, so an open warning overlay closes when a payment
        // update arrives.
        val model = CardModel(
            card = this.card,
            barcodeState = this.barcodeState,
            paymentState = newPaymentState,
            showOverlay = this.card?.overlay?.type === BCOverlayType.BLOCKER,
        ).apply {
            cellModelCache = toCardCellModel(context)
        }

        (newPaymentState as? PaymentStateSuccess)
            ?.let { this.card?.overlay }
            ?.takeIf { it.displayStrategy == BCOverlayDisplayStrategy.PAYMENT_SUCCESS }
            ?.let { overlay ->
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        // This changes the model returned below after it was handed out; with a
                        // delay of 1500 ms, the overlay appears 1.5 s later.
                        model.showOverlay = true
                        updateAction()
                    }
                }, overlay.displayStrategyAppearanceDelay.toLong())
            }
        return model
    }

    fun mergeWithBarcode(barcode: BCBarcode?): CardModel {
        // A loaded barcode keeps its original date even when it is replaced, so the four-minute
        // expiry is not reset. An expired one stays expired. Any other state becomes loaded only
        // if the new barcode has an online long code, and otherwise becomes an error.
        val c = when (val b = this.barcodeState) {
            is BarcodeStateLoaded -> if (barcode != null) BarcodeStateLoaded(barcode, b.date) else b
            is BarcodeStateExpired -> b
            else -> {
                if (barcode?.onlineLongCode != null)
                    BarcodeStateLoaded(barcode, Date())
                else BarcodeStateError
            }
        }
        return CardModel(
            card = this.card,
            barcodeState = c,
            paymentState = this.paymentState,
            showOverlay = this.showOverlay,
        ).also {
            it.cellModelCache = this.cellModelCache
        }
    }

    /**
     * Expiry applies only to a loaded barcode with no payment in progress, and then shows the
     * overlay unless the card's overlay is a blocker.
     */
    fun updateExpiryState() {
        (barcodeState as? BarcodeStateLoaded)
            ?.takeIf { paymentState == null }
            ?.takeIf { it.date.isExpired() }
            ?.let {
                barcodeState = BarcodeStateExpired
                showOverlay = this@CardModel.card?.overlay?.type !== BCOverlayType.BLOCKER
            }
    }

    fun canPay(): Boolean {
        return card != null &&
            card.isActive &&
            barcodeState is BarcodeStateLoaded &&
            paymentState == null &&
            card.overlay?.type !== BCOverlayType.BLOCKER
    }

    fun reset() {
        barcodeState = BarcodeStateNotLoaded
        paymentState = null
        showOverlay = false
        // Clearing the cache makes the next getCardCellModel call build the cell model again.
        cellModelCache = null
    }

    fun toggleOverlay(hide: Boolean = false) {
        if (card?.overlay?.type === BCOverlayType.WARNING) {
            // With hide set, the overlay is always hidden; otherwise it flips. Only warning
            // overlays can be toggled.
            showOverlay = hide.not() && !showOverlay
        }
    }

    /**
     * A date exactly 4 minutes old gives 240000 ≥ 240000, so it counts as expired.
     */
    private fun Date.isExpired(minutes: Int = 4): Boolean {
        val minute = 60 * 1000
        return (Date().time - this.time) >= minute * minutes
    }
}
