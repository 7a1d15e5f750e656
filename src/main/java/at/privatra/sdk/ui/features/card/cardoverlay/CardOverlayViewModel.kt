/*
 * Turns one BCOverlay into what a card overlay view shows and does: title, message, colour
 * resource ids, button labels, button visibility and click handling. The getters read the overlay
 * on every call and keep no state of their own, and a null overlay type is styled the same as
 * WARNING. A click on either button goes through handleButton, which either runs a callback passed
 * to the constructor or, for onboarding and link actions, builds a navigation event and posts it
 * to the NotificationRepository.
 */
package at.privatra.sdk.ui.features.card.cardoverlay

import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayAction
import at.privatra.sdk.token.BCOverlayButton
import at.privatra.sdk.token.BCOverlayTarget
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadDeepLink
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadExternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadInternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.ui.injection.KoinComponent
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.inject

class CardOverlayViewModel(
    val overlay: BCOverlay,
    private val onHide: (() -> Unit)? = null,
    private val onCustom: (() -> Unit)? = null,
) : KoinComponent {
    /**
     * Resolved lazily through Koin, so the lookup happens only when a link or onboarding button
     * first posts an event.
     */
    private val notificationRepository: NotificationRepository by inject()

    private val disposables = CompositeDisposable()

    /**
     * A null button is never visible. Link actions (ONBOARD, OPEN_URL) need a non-blank url and a
     * non-null target, while HIDE and CUSTOM need neither. Any other action hides the button.
     */
    private fun isButtonVisible(button: BCOverlayButton?): Boolean {
        return when {
            ((button?.action == BCOverlayAction.ONBOARD) || (button?.action == BCOverlayAction.OPEN_URL)) && !button?.url.isNullOrBlank() && button?.target != null -> true
            button?.action == BCOverlayAction.HIDE || button?.action == BCOverlayAction.CUSTOM -> true
            else -> false
        }
    }

    private fun handleButton(button: BCOverlayButton) {
        when (button.action) {
            BCOverlayAction.HIDE -> {
                // A BLOCKER overlay cannot be dismissed, so HIDE does nothing there. For other
                // types onHide runs only if one was given.
                if (overlay.type !== BCOverlayType.BLOCKER) {
                    onHide?.invoke()
                }
            }

            BCOverlayAction.ONBOARD, BCOverlayAction.OPEN_URL -> {
                // Only ONBOARD sets the onboarding flag, and navigate reads that flag only for an
                // internal browser target.
                navigate(
                    button.label,
                    button.url,
                    button.target,
                    button.action === BCOverlayAction.ONBOARD
                )
            }

            BCOverlayAction.CUSTOM -> {
                onCustom?.invoke()
            }

            else -> Unit
        }
    }

    /**
     * Disposes the composite. Under RxJava's CompositeDisposable rules, anything added after this
     * is disposed at once, so call it only when the overlay is no longer used.
     */
    fun dispose() {
        disposables.dispose()
    }

    /**
     * Each colour getter returns a resource id, not a resolved colour. BLOCKER gets the red and
     * white scheme, and WARNING or a null type gets blue and white.
     */
    fun getBackgroundColor(): Int {
        return when (overlay.type) {
            BCOverlayType.BLOCKER -> R.color.privatra_light_red
            BCOverlayType.WARNING, null -> R.color.privatra_light_blue
        }
    }

    fun getMessage(): String {
        return overlay.body ?: ""
    }

    /**
     * Counts buttons that are present, not buttons that are visible. For example, a primary HIDE
     * button plus a secondary OPEN_URL button with a blank url gives 2, even though only one of
     * them shows.
     */
    fun getNumOfButtons(): Int {
        var buttons = 0
        if (overlay.primaryButton != null) {
            buttons++
        }
        if (overlay.secondaryButton != null) {
            buttons++
        }
        return buttons
    }

    fun getPrimaryButtonBackgroundColor(): Int {
        return when (overlay.type) {
            BCOverlayType.BLOCKER -> android.R.color.white
            BCOverlayType.WARNING, null -> R.color.privatra_blue
        }
    }

    fun getPrimaryButtonTextColor(): Int {
        return when (overlay.type) {
            BCOverlayType.BLOCKER -> R.color.privatra_light_red
            BCOverlayType.WARNING, null -> android.R.color.white
        }
    }

    /**
     * An absent button or a null label yields an empty title rather than null.
     */
    fun getPrimaryButtonTitle(): String {
        return overlay.primaryButton?.label ?: ""
    }

    fun getPrimaryButtonVisibility(): Boolean {
        return isButtonVisible(overlay.primaryButton)
    }

    fun getSecondaryButtonTintColor(): Int {
        return when (overlay.type) {
            BCOverlayType.BLOCKER -> android.R.color.white
            BCOverlayType.WARNING, null -> R.color.privatra_blue
        }
    }

    fun getSecondaryButtonTitle(): String {
        return overlay.secondaryButton?.label ?: ""
    }

    fun getSecondaryButtonVisibility(): Boolean {
        return isButtonVisible(overlay.secondaryButton)
    }

    fun getTextColor(): Int {
        return when (overlay.type) {
            BCOverlayType.BLOCKER -> android.R.color.white
            BCOverlayType.WARNING, null -> R.color.privatra_blue
        }
    }

    fun getTitle(): String {
        return overlay.title ?: ""
    }

    fun onPrimaryButtonClicked() {
        // Does nothing when the overlay has no primary button.
        overlay.primaryButton?.let { handleButton(it) }
    }

    fun onSecondaryButtonClicked() {
        overlay.secondaryButton?.let { handleButton(it) }
    }

    private fun navigate(
        title: String?,
        url: String?,
        target: BCOverlayTarget?,
        isOnboarding: Boolean
    ) {
        url?.let {
            // Browser links always open over https, whatever scheme they came with
            val secureUrl = "https://" + it.removePrefix("https://").removePrefix("http://")
            // The https form is sent for browser targets; a deep link gets the url as given. A null
            // target posts no event.
            when (target) {
                BCOverlayTarget.EXTERNAL_BROWSER -> {
                    notificationRepository.post(
                        BCUiCardViewEventOnLoadExternal(secureUrl)
                    )
                }

                BCOverlayTarget.INTERNAL_BROWSER -> {
                    // A null button label becomes an empty title in both the onboarding and the
                    // internal load event.
                    notificationRepository.post(
                        if (isOnboarding)
                            BCUiCardViewEventOnOnboarding(
                                title = title ?: "",
                                url = secureUrl
                            )
                        else
                            BCUiCardViewEventOnLoadInternal(
                                title = title ?: "",
                                url = secureUrl
                            )
                    )
                }

                BCOverlayTarget.DEEP_LINK -> {
                    notificationRepository.post(BCUiCardViewEventOnLoadDeepLink(it))
                }

                else -> Unit
            }
        }
    }
}
