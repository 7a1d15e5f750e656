/*
 * Wraps the token manager's PIN operations (setup, change, unlock by PIN or biometrics, lock,
 * reset) as suspend or plain calls, and exposes the resulting lock state and failed-unlock count
 * as relays. The setup, change and unlock paths end by re-reading the failed count and lock state
 * from the token manager, so observers of isLocked and numberOfFailedUnlocks see the new values.
 * The init block subscribes to foreground changes, web view and bottom sheet events, and the token
 * manager's reset callback. A resumeAllowed flag set from web view events keeps foreground changes
 * from re-reading the lock state. The settings' miniAppId is cleared when the app goes to
 * background, the lock relay emits true, or a scan click arrives.
 */
package at.privatra.sdk.ui.business.pin

import androidx.fragment.app.FragmentActivity

import at.privatra.sdk.token.BCBiometricPromptInfo
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenFingerprintException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEventOnClose
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.utils.coroutines.awaitCallback
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import timber.log.Timber

internal class PinRepositoryImpl(
    private val tokenManager: BCTokenManager,
    private val settingsRepository: SettingsRepository,
    private val userRepository: UserRepository,
    lifecycleObserver: LifecycleObserver,
    notificationRepository: NotificationRepository,
) : KoinComponent,
    PinRepository {

    /**
     * Starts at 0 so subscribers get a value before the first refresh; distinctUntilChanged drops
     * repeats, e.g. two refreshes both reading 2 emit only once.
     */
    private val failedUnlocksRelay = BehaviorRelay.createDefault(0)
    override val numberOfFailedUnlocks: Observable<Int> = failedUnlocksRelay.distinctUntilChanged()
    override val numberOfMaxUnlockAttempts: Int
        get() = tokenManager.getNumOfMaxUnlockAttempts()
    override var resetToken: PublishRelay<Unit> = PublishRelay.create()
    override val pinLength: Int
        get() = tokenManager.getPinLength()
    override val sdkState: BCSdkState
        get() {
            val state = tokenManager.getState()
            return state
        }
    override val useBiometrics: Boolean
        get() = userRepository.useBiometrics && tokenManager.isFingerprintActive() && tokenManager.isFingerprintAvailable()
    override val isBiometricsAvailable: Boolean
        get() = tokenManager.isFingerprintAvailable()

    /**
     * Seeded from the token manager at construction, so isLocked replays the current state to new
     * subscribers; true means locked.
     */
    private val lockStateRelay = BehaviorRelay.createDefault(!tokenManager.isUnlocked())
    override val isLocked: Observable<Boolean> = lockStateRelay

    private val didResetRelay = PublishRelay.create<Unit>()
    override val didReset: PublishRelay<Unit> = didResetRelay

    /**
     * Written by the web view and bottom sheet subscriptions in init and read by the foreground
     * subscription.
     */
    private var resumeAllowed = false

    init {
        refreshFailedUnlockCount()

        // Duplicate foreground values are dropped, so only a real switch between foreground and
        // background refreshes the count.
        lifecycleObserver.isForeground
            .distinctUntilChanged()
            .subscribeIO {
                refreshFailedUnlockCount()

                // If resume was explicitly allowed, don't change lock state.
                if (resumeAllowed.not()) {
                    updateLockState()
                }
            }

        registerResetCallback()

        notificationRepository.webViewEvent
            .subscribeIO {
                if (it is BCUiWebViewEventOnAllowResume) {
                    resumeAllowed = it.isResumeAllowed
                }
            }
        notificationRepository.bottomSheetViewEvent
            .subscribeIO {
                if (it is BottomSheetViewEventOnClose) {
                    resumeAllowed = false
                }
            }

        // Reset current miniAppId when going to background, after lock or on scan click.
        Observable.merge(
            lifecycleObserver.isForeground
                .distinctUntilChanged()
                .filter(FalseValuePredicate.instance)
                .map(ForegroundChangeToUnit.instance),
            isLocked.filter(TrueValuePredicate.instance)
                .map(LockedChangeToUnit.instance),
            notificationRepository.cardViewEvent
                .filter(ScanClickedPredicate.instance)
                .map(CardEventToUnit.instance),
        )
            .subscribeIO {
                // Because isLocked replays its latest value and updateLockState emits even
                // unchanged values, a token already locked at construction, or any later lock
                // result, clears the id again.
                settingsRepository.miniAppId = null
            }
    }

    private fun registerResetCallback() {
        tokenManager.setResetCallback(object : BCTokenManager.BCTokenResetCallback {
            // Notifies didReset subscribers first, then publishes the new lock state and failed
            // count.
            override fun onReset() {
                didResetRelay.accept(Unit)
                updateLockState()
                refreshFailedUnlockCount()
            }

            override fun onError(error: BCTokenException) {
            }

            override fun onResetInvalidKeystore() {
            }
        })
    }

    /**
     * Reads the counter from the token manager only in SDK_REGISTERED state; any other state
     * publishes 0.
     */
    internal fun refreshFailedUnlockCount() {
        if (sdkState == BCSdkState.SDK_REGISTERED) {
            failedUnlocksRelay.accept(tokenManager.getNumOfFailedUnlocks())
        } else {
            failedUnlocksRelay.accept(0)
        }
    }

    override suspend fun changePin(oldPin: ByteArray, newPin: ByteArray): Boolean {
        // The finally block refreshes the count and lock state even when the change throws; the
        // exception still reaches the caller.
        val result: Boolean = try {
            awaitCallback { callback ->
                tokenManager.changePin(oldPin, newPin, userRepository.useBiometrics, callback)
            }
        } finally {
            refreshFailedUnlockCount()
            updateLockState()
        }
        return result
    }

    @Throws(BCTokenException::class)
    override fun lock() {
        tokenManager.lock()
        updateLockState()
    }

    override fun reset() {
        tokenManager.reset()
    }

    override suspend fun setupPin(pin: ByteArray, enableBiometrics: Boolean): Boolean {
        // error() throws IllegalStateException here, before the biometrics preference or any token
        // state is touched.
        val sdkHost = settingsRepository.config.sdkHost ?: error("Missing Privatra UI SDK config parameter 'sdkHost'. Please set config in BCUiSDK.initialize().")

        // Stored before setup runs, so the preference stays even if setup then fails.
        userRepository.useBiometrics = enableBiometrics

        val result: Boolean = awaitCallback { callback ->
            tokenManager.setupPin(pin, sdkHost, settingsRepository.config.hostAppUserId, enableBiometrics, callback)
        }
        // Reached only if setup completes without throwing; an exception skips both refreshes.
        refreshFailedUnlockCount()
        updateLockState()
        return result
    }

    override suspend fun stopUnlockWithBiometrics() {
        try {
            tokenManager.stopUnlockWithBiometric()
        } catch (ignored: BCTokenException) {
            // Ignored
        }
    }

    override suspend fun unlock(pin: ByteArray, enableBiometrics: Boolean): Boolean {
        // Locks first so the unlock starts from a locked token; biometrics are enabled if
        // requested now or already preferred by the user.
        tokenManager.lock()
        val unlocked: Boolean = try {
            awaitCallback { callback ->
                tokenManager.unlockWithPin(pin, enableBiometrics || userRepository.useBiometrics, callback)
            }
        } catch (e: Exception) {
            // Any exception is logged and reported to the caller as false; the refreshes below
            // still run.
            Timber.e(e)
            false
        }
        refreshFailedUnlockCount()
        updateLockState()
        return unlocked
    }

    /**
     * Resumes with the unlock result, or with the error from onAuthenticationError or
     * onUnlockError; onAuthenticationSucceeded and onAuthenticationFailed do not resume the
     * coroutine.
     */
    @Throws(BCTokenException::class)
    override suspend fun unlockWithBiometrics(activity: FragmentActivity): Boolean =
        suspendCancellableCoroutine { cont ->
            tokenManager.unlockWithBiometric(
                activity,
                BCBiometricPromptInfo(
                    activity.getString(R.string.bcui_pinview_dialog_biometrics_prompt_title),
                    "",
                    activity.getString(R.string.bcui_pinview_dialog_biometrics_prompt_message),
                    activity.getString(R.string.bcui_button_cancel),
                ),
                object : BCTokenManager.BCTokenFingerprintCallback {
                    override fun onAuthenticationSucceeded() {
                    }

                    override fun onAuthenticationFailed(error: BCTokenFingerprintException) {
                    }

                    override fun onAuthenticationError(error: BCTokenFingerprintException) {
                        cont.resumeWithException(error)
                    }

                    // Only this path refreshes the count and lock state before resuming; the error
                    // paths resume without them.
                    override fun onUnlockResult(isUnlocked: Boolean) {
                        refreshFailedUnlockCount()
                        updateLockState()
                        cont.resume(isUnlocked)
                    }

                    override fun onUnlockError(error: BCTokenException) {
                        cont.resumeWithException(error)
                    }
                },
            )
        }

    /**
     * Publishes the current state even when it is unchanged, so the locked filter in init sees
     * every locked result, and returns it to direct callers.
     */
    override fun updateLockState(): Boolean {
        val isLocked = !tokenManager.isUnlocked()
        lockStateRelay.accept(isLocked)
        return isLocked
    }
}
