/*
 * Declares one entry point that accepts any BCUiEvent, next to one RxJava Observable per UI area:
 * navigation, dialogs, payment, pin, settings, scan, card, tutorial, the two web views, the
 * generic chooser, the bottom sheet, product choice and bluebuy. Code that posts events and code
 * that reacts to them only share this interface, so neither needs a reference to the other.
 * Posting takes the common base type, while each stream is typed to a single feature's event
 * class. Sorting posted events into those streams is therefore left to the implementing class.
 */
package at.privatra.sdk.ui.business.notification

import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEvent
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewEvent
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEvent
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEvent
import at.privatra.sdk.ui.features.scan.BCUiScanViewEvent
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEvent
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import at.privatra.sdk.ui.presentation.viewservices.dialog.DialogEvent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEvent

import io.reactivex.Observable

/**
 * The contract does not say whether a stream replays earlier events, so a subscriber should expect
 * only events emitted after it subscribes. Adding a stream here means every implementation must
 * supply it.
 */
interface NotificationRepository {
    /**
     * Post common event.
     */
    fun post(event: BCUiEvent)

    /**
     * Events for [navigationEvent].
     */
    val navigationEvent: Observable<NavigationEvent>

    /**
     * Events for [dialogEvent].
     */
    val dialogEvent: Observable<DialogEvent>

    /**
     * Events for [paymentViewEvent].
     */
    val paymentViewEvent: Observable<BCUiPaymentViewEvent>

    /**
     * Events for [pinViewEvent].
     */
    val pinViewEvent: Observable<BCUiPinViewEvent>

    /**
     * Events for [settingsViewEvent].
     */
    val settingsViewEvent: Observable<BCUiSettingsViewEvent>

    /**
     * Events for [scanViewEvent].
     */
    val scanViewEvent: Observable<BCUiScanViewEvent>

    /**
     * Events for [cardViewEvent].
     */
    val cardViewEvent: Observable<BCUiCardViewEvent>

    /**
     * Events for [tutorialEvent].
     */
    val tutorialEvent: Observable<BCUiTutorialEvent>

    /**
     * Events for [webViewEvent].
     */
    val webViewEvent: Observable<BCUiWebViewEvent>

    /**
     * Events for [vasWebViewEvent].
     */
    val vasWebViewEvent: Observable<BCUiVasWebViewEvent>

    /**
     * Events for [genericChooserViewEvent].
     */
    val genericChooserViewEvent: Observable<GenericChooserViewEvent>

    /**
     * Events for [bottomSheetViewEvent].
     */
    val bottomSheetViewEvent: Observable<BottomSheetViewEvent>

    /**
     * Events for [chooseProductViewEvent].
     */
    val chooseProductViewEvent: Observable<ChooseProductViewEvent>

    /**
     * Events for [bluebuyViewEvent].
     */
    val bluebuyViewEvent: Observable<BCUiBluebuyViewEvent>
}
