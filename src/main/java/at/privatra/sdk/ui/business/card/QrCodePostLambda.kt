/*
 * Posts a QR code through the token manager with the given reference, note and extra, and hands
 * the result to the caller's callback.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenQRCodeResponse

internal class QrCodePostLambda(private val note: String?, private val repository: CardRepositoryImpl,
    private val reference: String?, private val extra: String?) :
    (BCTokenManager.BCTokenResultCallback<BCTokenQRCodeResponse?>) -> Unit {
    override fun invoke(callback: BCTokenManager.BCTokenResultCallback<BCTokenQRCodeResponse?>) {
        // The constructor order is note, repository, reference, extra, but the call order is
        // reference, note, extra. A null note is sent as an empty string.
        repository.tokenManager.postQRCode(
            reference,
            note ?: "",
            extra,
            callback
        )
    }
}
