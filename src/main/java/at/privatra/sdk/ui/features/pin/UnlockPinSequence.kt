/*
 * Checks the entered PIN through pinRepository inside runWithProgress, with useBiometrics passed
 * along. A false result changes nothing here, and unlike setupPinSequence no exception is caught.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.utils.coroutines.runWithProgress
import kotlinx.coroutines.CoroutineScope

internal suspend fun BCUiPinViewModel.unlockPinSequence(
    coroutineScope: CoroutineScope,
    pinBuffer: ByteArray
) {
    runWithProgress(coroutineScope, progressService?.getProgressVisible()) {
        val didUnlock = pinRepository.unlock(pinBuffer, useBiometrics)
        if (didUnlock) {
            // In changePin mode the entered PIN stays in pinBuffer and pinSetupViewModel is pushed
            // to pinViewModel. Otherwise the buffer is cleared and pin-verified is posted.
            if (changePin) {
                this@unlockPinSequence.pinBuffer = pinBuffer
                pinViewModel.accept(pinSetupViewModel)
            } else {
                this@unlockPinSequence.pinBuffer = null
                notificationRepository.post(BCUiPinViewEventOnPinVerified)
            }
        }
    }
}
