/*
 * Maps a BCVendingMachine to Bluebuy payment data, and that data to a PaymentModel, passing the
 * confirm and cancel callbacks through unchanged.
 */
@file:JvmName("BluebuyMappingKt")

package at.privatra.sdk.ui.business.models

import at.privatra.sdk.bluetooth.BCVendingMachine

fun BCVendingMachine.toPaymentData(
    confirmedAction: (() -> Unit)? = null,
    cancelledAction: (() -> Unit)? = null
) = BCUiBluebuyPaymentData(
    amount, currency, merchant = merchant,
    confirmedAction = confirmedAction,
    cancelledAction = cancelledAction
)

/**
 * A null currencyCode becomes EUR, and an error supplies only its message.
 */
internal fun BCUiBluebuyPaymentData.toPaymentModel(error: BCUiError? = null) =
    PaymentModel(amount,
                 Currency(currencyCode = currencyCode ?: "EUR", currencySymbol = currencySymbol),
                 merchant,
                 error?.message,
                 confirmedAction = confirmedAction,
                 cancelledAction = cancelledAction)

/**
 * Without payment data, the model gets amount Int.MIN_VALUE, a default Currency and an empty
 * merchant.
 */
internal fun PaymentModel.Companion.withError(error: BCUiError, paymentData: BCUiBluebuyPaymentData?) =
    paymentData?.toPaymentModel(error) ?: PaymentModel(Int.MIN_VALUE, Currency(), "", error.message)
