@file:JvmName("BCUiErrorKt")

package at.privatra.sdk.ui.business.models

import at.privatra.sdk.bluetooth.BCRestBlueBuyStatusRestException
import at.privatra.sdk.token.BCTokenNoNetworkException

/**
 * Extension function for mapping an exception from the internal SDK layer to a [BCUiError].
 */
internal fun Exception.map(): BCUiError {
    // An existing BCUiError passes through unchanged. Both network exceptions become
    // BCUiNetworkError. Anything else becomes a generic error, with an empty message when there is
    // none.
    return when (this) {
        is BCUiError -> this
        is BCRestBlueBuyStatusRestException -> BCUiNetworkError
        is BCTokenNoNetworkException -> BCUiNetworkError
        else -> BCUiGenericError(this.message ?: "")
    }
}
