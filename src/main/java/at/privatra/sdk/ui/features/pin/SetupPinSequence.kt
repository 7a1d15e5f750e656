/*
 * Stores a new PIN through pinRepository inside runWithProgress, then posts the pin-created and
 * wallet-generated notifications.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.notification.BCUiTrackingEventOnWalletGenerated
import at.privatra.sdk.ui.utils.coroutines.runWithProgress
import kotlinx.coroutines.CoroutineScope

internal suspend fun BCUiPinViewModel.setupPinSequence(
    coroutineScope: CoroutineScope,
    pinBuffer: ByteArray,
    overwrite: Boolean
) {
    runWithProgress(coroutineScope, progressService?.getProgressVisible()) {

        try {
            pinRepository.setupPin(pinBuffer, overwrite)
            // Both posts come after setupPin, so a failed setup posts neither of them and its
            // Exception goes to onError instead.
            notificationRepository.post(BCUiPinViewEventOnPinCreated)
            notificationRepository.post(BCUiTrackingEventOnWalletGenerated)
        } catch (ex: Exception) {
            onError(ex)
        }
    }
}
