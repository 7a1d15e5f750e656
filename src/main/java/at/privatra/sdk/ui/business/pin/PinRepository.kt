package at.privatra.sdk.ui.business.pin

import androidx.fragment.app.FragmentActivity

import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenException

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

/**
 * PIN repository.
 */
interface PinRepository {

    /**
     * Current sdk state.
     */
    val sdkState: BCSdkState

    /**
     * Provide [Observable] to keep track on failed unlock attempts.
     *
     * @return number of failed unlock attempts.
     */
    val numberOfFailedUnlocks: Observable<Int>

    /**
     * Provide information to determinate if SDK reported an reset.
     */
    val didReset: Observable<Unit>

    /**
     * Provides the maximal number of unlock attempts.
     *
     * @return number of maximal attempts
     */
    val numberOfMaxUnlockAttempts: Int

    val pinLength: Int

    /**
     * This is a var, so the relay instance can be replaced. Subscribers of the previous instance
     * keep listening to it and miss values emitted on the new one, so they must read the property
     * again after a swap.
     */
    var resetToken: PublishRelay<Unit>

    val isBiometricsAvailable: Boolean

    val useBiometrics: Boolean

    val isLocked: Observable<Boolean>

    /**
     * Setup new pin.
     *
     * @param pinCode to setup.
     * @param useForBiometrics define if biometrics should be used.
     */
    suspend fun setupPin(pinCode: ByteArray, useForBiometrics: Boolean): Boolean

    /**
     * Unlock with provided pin code or with biometrics if biometrics should be used.
     *
     * @param pinCode to use for unlocking.
     * @param useBiometrics use biometrics to unlock.
     */
    suspend fun unlock(pinCode: ByteArray, useBiometrics: Boolean = false): Boolean

    /**
     * Replaces old pin code with new one.
     *
     * @param oldPinCode to replace.
     * @param newPinCode to replace with.
     *
     * @return true - success.
     */
    suspend fun changePin(oldPinCode: ByteArray, newPinCode: ByteArray): Boolean

    /**
     * Lock out access.
     */
    @Throws(BCTokenException::class)
    fun lock()

    /**
     * Start waiting on biometrics events.
     */
    @Throws(BCTokenException::class)
    suspend fun unlockWithBiometrics(activity: FragmentActivity): Boolean

    /**
     * Stop waiting on biometrics events.
     */
    suspend fun stopUnlockWithBiometrics()

    /**
     * Unlike setupPin, unlock and changePin, this and reset are not suspend functions. They run
     * synchronously on the caller's thread and can be called outside a coroutine.
     */
    fun updateLockState(): Boolean

    fun reset()
}
