/*
 * Builds the card settings menu entries from repository state, and rebuilds them on every read of
 * customSettings. When the PIN repository reports the app unlocked, toggles for biometrics, sound
 * and vibration come first, then a change-PIN action. Caller-supplied extra items follow, and a
 * reset action is always last. Each item's block writes back to UserRepository or posts an event
 * through NotificationRepository. Enabling biometrics takes two steps: the block opens the PIN
 * view, then waits for a verified-PIN event in a shared CompositeDisposable. That container is
 * cleared on verification or when the app leaves the foreground.
 */
package at.privatra.sdk.ui.features.provider

import android.content.ContentResolver
import android.content.Context

import at.privatra.sdk.token.BCCardMenuItemType
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.utils.rx.subscribeIO

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

internal class BCUiSettingsProviderImpl(
        private val context: Context,
        private val notificationRepository: NotificationRepository,
        private val userRepository: UserRepository,
        private val pinRepository: PinRepository,
        private val lifecycleObserver: LifecycleObserver
) : BCUiSettingsProvider, Disposable {

    /**
     * This is a var because the getter replaces it after dispose; a disposed CompositeDisposable
     * would dispose at once anything later added to it.
     */
    private var disposables = CompositeDisposable()

    /**
     * These items are inserted after the built-in items and before reset, whether or not the app
     * is locked; null adds nothing.
     */
    internal var additionalSettingItems: MutableList<BCCardMenuSectionItem>? = null

    /**
     * Joins the Android resource scheme, the app's package name and the numeric resource id into a
     * URI string, so drawables can be passed as icon URLs.
     */
    private fun buildResourceUri(resourceId: Int): String {
        return "${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$resourceId"
    }

    override val customSettings: MutableList<BCCardMenuSectionItem>
        get() {
        // If the settings are accessed and this BCUiSettingsProviderImpl is disposed,
        // we need a new compositeDisposable
        if (isDisposed) {
            disposables = CompositeDisposable()
        }

        // blockingFirst blocks the calling thread until isLocked emits; while locked, only the
        // extra items and reset are returned.
        val isAppUnlocked = !pinRepository.isLocked.blockingFirst()
        val result = mutableListOf<BCCardMenuSectionItem>()
        if (isAppUnlocked) {
            // Biometrics is offered only when the device supports it and PIN verification is on,
            // since enabling it requires a PIN check.
            if (pinRepository.isBiometricsAvailable && userRepository.pinVerificationEnabled) {
                result.add(BCCardMenuSectionItem(
                        iconUrl = buildResourceUri(R.drawable.bcui_ic_biometrics),
                        displayTitle = context.getString(R.string.bcui_settings_biometrics),
                        itemType = BCCardMenuItemType.TOGGLE,
                        toggleEnabled = userRepository.useBiometrics).apply {
                    // The block reads the disposables property when it runs, so it uses whichever
                    // container the getter last installed.
                    customActionBlock = {
                        if (userRepository.useBiometrics) {
                            // If biometrics is turned on we can just turn off the setting without PINView
                            userRepository.useBiometrics = false
                            // The biometrics item is the first entry of result whenever this block
                            // exists, because it is added before any other item.
                            result.first().toggleEnabled = false
                        } else {
                            // Else: First verify PIN before enabling biometrics
                            notificationRepository.post(BCUiPaymentViewEventOnOpenPinView(useBiometrics = true))

                            // Dispose the subscriptions when app goes to background
                            disposables.add(
                                    lifecycleObserver.isForeground
                                            .filter { isForeground -> !isForeground }
                                            .subscribeIO { disposables.clear() }
                            )

                            // Verify PIN and enable biometrics if PIN was verified
                            disposables.add(
                                    notificationRepository.pinViewEvent.subscribeIO { event ->
                                        if (event is BCUiPinViewEventOnPinVerified) {
                                            userRepository.useBiometrics = true
                                            result.first().toggleEnabled = true
                                            // clear, unlike dispose, removes both this
                                            // subscription and the foreground watcher but keeps
                                            // the container usable for the next toggle attempt.
                                            disposables.clear()
                                        }
                                    }
                            )
                        }
                    }
                })
            }
            // The sound and vibration blocks only flip the stored flag; they do not update this
            // item's toggleEnabled.
            result.add(BCCardMenuSectionItem(
                    iconUrl = buildResourceUri(R.drawable.bcui_ic_sound),
                    displayTitle = context.getString(R.string.bcui_settings_sound),
                    itemType = BCCardMenuItemType.TOGGLE,
                    toggleEnabled = userRepository.canPlaySound)
                    .apply {
                        customActionBlock = {
                            userRepository.canPlaySound = !userRepository.canPlaySound
                        }
                    })

            result.add(BCCardMenuSectionItem(
                    iconUrl = buildResourceUri(R.drawable.bcui_ic_vibration),
                    displayTitle = context.getString(R.string.bcui_settings_vibrate),
                    itemType = BCCardMenuItemType.TOGGLE,
                    toggleEnabled = userRepository.canVibrate)
                    .apply {
                        customActionBlock = {
                            userRepository.canVibrate = !userRepository.canVibrate
                        }
                    })

            // Posts an open-PIN-view event with changePin set, and appears only when PIN
            // verification is enabled.
            if (userRepository.pinVerificationEnabled) {
                result.add(BCCardMenuSectionItem(
                        iconUrl = buildResourceUri(R.drawable.bcui_ic_change_pin),
                        displayTitle = context.getString(R.string.bcui_settings_changePin),
                        itemType = BCCardMenuItemType.CUSTOM_ACTION
                ).apply {
                    customActionBlock = {
                        notificationRepository.post(BCUiPaymentViewEventOnOpenPinView(changePin = true))
                    }
                })
            }
        }

        // Additional settings items follow the built-in items
        additionalSettingItems?.let { result.addAll(it) }

        // Reset is added regardless of lock state. Its title comes from getCustomString rather
        // than getString.
        result.add(BCCardMenuSectionItem(
                iconUrl = buildResourceUri(R.drawable.bcui_ic_reset),
                displayTitle = context.getCustomString(R.string.bcui_settings_resetApp),
                itemType = BCCardMenuItemType.CUSTOM_ACTION_WARNING)
                .apply {
                    customActionBlock = {
                        notificationRepository.post(BCUiPaymentViewEventOnSdkResetClicked)
                    }
                })

        return result
    }

    /**
     * After this, isDisposed is true and the next read of customSettings creates a fresh
     * container.
     */
    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }
}
