/*
 * Delivers UI events to in-process subscribers, to local broadcast receivers, or to both. Each
 * event category has its own PublishRelay, which the interface properties expose as a plain
 * Observable. post picks the route from the event's eventType. dispatchToRelay then picks the
 * relay by the event's runtime type, and broadcast wraps the event in an Intent named by its
 * actionName. A PublishRelay keeps no buffer, so a subscriber sees only events accepted after it
 * subscribed. The Context is used only to obtain the LocalBroadcastManager instance.
 */
package at.privatra.sdk.ui.business.notification

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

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

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

/**
 * Default [NotificationRepository] implementation to use [PublishRelay] and [LocalBroadcastManager] combination
 * for different event types.
 */
class NotificationRepositoryImpl(private val context: Context) : NotificationRepository {

    /**
     * Each relay and the Observable beside it are the same object. Typing the stored value as
     * Observable keeps accept out of the property's type, so code holding only the interface
     * properties can subscribe but not emit.
     */
    private val webViewRelay = PublishRelay.create<BCUiWebViewEvent>()
    private val webViewObservable = webViewRelay as Observable<BCUiWebViewEvent>
    private val vasWebViewRelay = PublishRelay.create<BCUiVasWebViewEvent>()
    private val vasWebViewObservable = vasWebViewRelay as Observable<BCUiVasWebViewEvent>
    private val tutorialRelay = PublishRelay.create<BCUiTutorialEvent>()
    private val tutorialObservable = tutorialRelay as Observable<BCUiTutorialEvent>
    private val pinViewRelay = PublishRelay.create<BCUiPinViewEvent>()
    private val pinViewObservable = pinViewRelay as Observable<BCUiPinViewEvent>
    private val chooseProductRelay = PublishRelay.create<ChooseProductViewEvent>()
    private val chooseProductObservable = chooseProductRelay as Observable<ChooseProductViewEvent>
    private val genericChooserRelay = PublishRelay.create<GenericChooserViewEvent>()
    private val genericChooserObservable = genericChooserRelay as Observable<GenericChooserViewEvent>
    private val cardViewRelay = PublishRelay.create<BCUiCardViewEvent>()
    private val cardViewObservable = cardViewRelay as Observable<BCUiCardViewEvent>
    private val scanViewRelay = PublishRelay.create<BCUiScanViewEvent>()
    private val scanViewObservable = scanViewRelay as Observable<BCUiScanViewEvent>
    private val settingsViewRelay = PublishRelay.create<BCUiSettingsViewEvent>()
    private val settingsViewObservable = settingsViewRelay as Observable<BCUiSettingsViewEvent>
    private val bottomSheetViewRelay = PublishRelay.create<BottomSheetViewEvent>()
    private val bottomSheetViewObservable = bottomSheetViewRelay as Observable<BottomSheetViewEvent>
    private val paymentViewRelay = PublishRelay.create<BCUiPaymentViewEvent>()
    private val paymentViewObservable = paymentViewRelay as Observable<BCUiPaymentViewEvent>
    private val bluebuyViewRelay = PublishRelay.create<BCUiBluebuyViewEvent>()
    private val bluebuyViewObservable = bluebuyViewRelay as Observable<BCUiBluebuyViewEvent>
    /**
     * Navigation and dialog events go through the same mechanism as the feature events. They are
     * listed last in dispatchToRelay, so they are only reached if no earlier type check matched.
     */
    private val navigationRelay = PublishRelay.create<NavigationEvent>()
    private val navigationObservable = navigationRelay as Observable<NavigationEvent>
    private val dialogRelay = PublishRelay.create<DialogEvent>()
    private val dialogObservable = dialogRelay as Observable<DialogEvent>

    /**
     * Every getter returns the one stored instance, so all subscribers share one relay per
     * category. Each subscriber receives every event accepted after it subscribed, and there is no
     * replay for late subscribers.
     */
    override val webViewEvent: Observable<BCUiWebViewEvent> get() = webViewObservable
    override val vasWebViewEvent: Observable<BCUiVasWebViewEvent> get() = vasWebViewObservable
    override val tutorialEvent: Observable<BCUiTutorialEvent> get() = tutorialObservable
    override val pinViewEvent: Observable<BCUiPinViewEvent> get() = pinViewObservable
    override val chooseProductViewEvent: Observable<ChooseProductViewEvent> get() = chooseProductObservable
    override val genericChooserViewEvent: Observable<GenericChooserViewEvent> get() = genericChooserObservable
    override val cardViewEvent: Observable<BCUiCardViewEvent> get() = cardViewObservable
    override val scanViewEvent: Observable<BCUiScanViewEvent> get() = scanViewObservable
    override val settingsViewEvent: Observable<BCUiSettingsViewEvent> get() = settingsViewObservable
    override val bottomSheetViewEvent: Observable<BottomSheetViewEvent> get() = bottomSheetViewObservable
    override val paymentViewEvent: Observable<BCUiPaymentViewEvent> get() = paymentViewObservable
    override val bluebuyViewEvent: Observable<BCUiBluebuyViewEvent> get() = bluebuyViewObservable
    override val navigationEvent: Observable<NavigationEvent> get() = navigationObservable
    override val dialogEvent: Observable<DialogEvent> get() = dialogObservable

    /**
     * Routing follows eventType. INTERNAL events reach only in-process relay subscribers, EXTERNAL
     * events reach only local broadcast receivers, and ALL events reach both.
     */
    override fun post(event: BCUiEvent) {
        // eventType alone selects the route. The event's concrete class plays no part here and
        // only matters inside dispatchToRelay.
        when (event.eventType) {
            BCUiEventType.INTERNAL -> dispatchToRelay(event)
            BCUiEventType.EXTERNAL -> broadcast(event)
            BCUiEventType.ALL -> {
                // The relay runs first. PublishRelay.accept calls subscribers on the posting
                // thread before returning, so in-process handlers have already run by the time the
                // intent is sent.
                dispatchToRelay(event)
                broadcast(event)
            }
        }
    }

    private fun broadcast(event: BCUiEvent) {
        // The whole event object travels in the "DATA" extra. Receivers register for the event's
        // actionName as the intent action and read the event back from that key.
        val intent = Intent(event.actionName).putExtra("DATA", event)
        // LocalBroadcastManager queues the intent and delivers it to receivers later on the main
        // looper, not within this call. The boolean that says whether any receiver matched is
        // ignored, so an EXTERNAL event with no registered receiver is lost silently.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * The first matching branch wins, so an event that is an instance of two listed types reaches
     * only the earlier relay. An event that matches no branch is dropped here without error. With
     * ALL it is still broadcast.
     */
    private fun dispatchToRelay(event: BCUiEvent) {
        // This is a when statement, so a BCUiEvent subtype with no branch still compiles.
        // Supporting a new category needs a new relay, its Observable, an interface property and a
        // branch here. The branch has to sit before any supertype branch that would otherwise
        // match it first.
        when (event) {
            is BCUiWebViewEvent -> webViewRelay.accept(event)
            is BCUiVasWebViewEvent -> vasWebViewRelay.accept(event)
            is BCUiTutorialEvent -> tutorialRelay.accept(event)
            is BCUiPinViewEvent -> pinViewRelay.accept(event)
            is ChooseProductViewEvent -> chooseProductRelay.accept(event)
            is GenericChooserViewEvent -> genericChooserRelay.accept(event)
            is BCUiCardViewEvent -> cardViewRelay.accept(event)
            is BCUiScanViewEvent -> scanViewRelay.accept(event)
            is BCUiSettingsViewEvent -> settingsViewRelay.accept(event)
            is BottomSheetViewEvent -> bottomSheetViewRelay.accept(event)
            is BCUiPaymentViewEvent -> paymentViewRelay.accept(event)
            is BCUiBluebuyViewEvent -> bluebuyViewRelay.accept(event)
            is NavigationEvent -> navigationRelay.accept(event)
            is DialogEvent -> dialogRelay.accept(event)
        }
    }
}
