/*
 * Abstract state holder for PinView: each button action and display property is an RxRelay that
 * the view subscribes to and the subclass drives. BehaviorRelays hold the title, colour, button
 * text and visibility flags and give their latest value to every new subscriber. PublishRelays
 * carry clicks and the success PIN only to subscribers present when they fire.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.disposables.CompositeDisposable

abstract class PinViewModel {

    /**
     * Internal, so code in this module such as subclasses can add subscriptions. dispose ends them
     * all, and the container disposes anything added afterwards.
     */
    internal val disposables = CompositeDisposable()

    abstract val numberPadViewModel: NumberPadViewModel

    private val buttonActionRelay = PublishRelay.create<Unit>()
    private val buttonShowPinInfoActionRelay = PublishRelay.create<Unit>()
    private val settingsButtonClickRelay = PublishRelay.create<Unit>()
    /**
     * The defaults describe the setup screen: setup title, blue colour, four-digit button text,
     * main and PIN-info buttons visible, text button hidden.
     */
    private val titleRelay: BehaviorRelay<Int> =
            BehaviorRelay.createDefault(R.string.bcui_pinview_setupPin)
    private val titleColorRelay: BehaviorRelay<Int> =
        BehaviorRelay.createDefault(R.color.blue_code_blue)
    private val buttonTextRelay: BehaviorRelay<Int> =
            BehaviorRelay.createDefault(R.string.bcui_numberpad_digits4)
    private val buttonVisibilityRelay: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)
    private val buttonTextButtonVisibilityRelay: BehaviorRelay<Boolean> =
            BehaviorRelay.createDefault(false)
    private val buttonShowPinInfoVisibilityRelay: BehaviorRelay<Boolean> =
            BehaviorRelay.createDefault(true)
    private val successRelay = PublishRelay.create<ByteArray>()

    fun dispose() {
        disposables.dispose()
    }

    /**
     * The getters return the relays themselves, so any holder can both subscribe and push values
     * with accept.
     */
    val buttonAction: PublishRelay<Unit> get() = buttonActionRelay
    val buttonShowPinInfoAction: PublishRelay<Unit> get() = buttonShowPinInfoActionRelay
    val onSettingsButtonClicked: PublishRelay<Unit> get() = settingsButtonClickRelay
    val title: BehaviorRelay<Int> get() = titleRelay
    val titleColor: BehaviorRelay<Int> get() = titleColorRelay
    val buttonText: BehaviorRelay<Int> get() = buttonTextRelay
    val buttonTextButtonVisibility: BehaviorRelay<Boolean> get() = buttonTextButtonVisibilityRelay
    val buttonVisibility: BehaviorRelay<Boolean> get() = buttonVisibilityRelay
    val success: PublishRelay<ByteArray> get() = successRelay
    val buttonShowPinInfoVisibility: BehaviorRelay<Boolean> get() = buttonShowPinInfoVisibilityRelay
}
