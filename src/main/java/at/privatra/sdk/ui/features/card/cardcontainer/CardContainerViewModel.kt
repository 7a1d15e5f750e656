/*
 * Holds the card container's UI state as Rx relays fed from the card repository: the current
 * index, disabled actions, cancel visibility, back and forward enablement, scrolling and tab
 * visibility. Init wires every subscription into one CompositeDisposable, and onCleared disposes
 * it. User actions read the current index and the card list with blocking calls. They then post
 * card-change events to the notification repository or call the repository to cancel a payment. A
 * skip flag lets onPageSelected keep the next index emission out of currentCardIndex.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.WalletStateLocked
import at.privatra.sdk.ui.business.models.WalletStateUnlocked
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnCardContainerIsScrolling
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch

class CardContainerViewModel(
    savedStateHandle: SavedStateHandle,
    context: Context,
    internal val cardRepository: CardRepository,
    internal val notificationRepository: NotificationRepository,
    internal val progressService: ProgressService,
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val cardIds = cardRepository.cardIds

    val disableActions = BehaviorRelay.createDefault(false)
    val showCancel = BehaviorRelay.createDefault(false)

    private val currentIndexStream = cardRepository.currentCardIndexRelay
    val currentCardIndex = BehaviorRelay.create<Int>()

    val isScrolling = BehaviorRelay.createDefault(false)

    var backButtonEnabled = BehaviorRelay.create<Boolean>()
    var forwardButtonEnabled = BehaviorRelay.create<Boolean>()

    /**
     * Set by onPageSelected and reset by getAndSet(false) on the next index emission, so a true
     * value drops exactly one emission.
     */
    private val skipNextUpdate = AtomicBoolean(false)

    val tabLayoutVisibility = BehaviorRelay.createDefault<Boolean>(false)

    /**
     * Blocks the calling thread until cardIds has a value, then returns the size of that list.
     */
    private fun cardCount() = cardIds.blockingFirst().size

    init {
        cardRepository.resetCurrentCardIndex()
        disposables.add(
            currentIndexStream.subscribeIO {
                if (!skipNextUpdate.getAndSet(false)) {
                    currentCardIndex.accept(it)
                }
            }
        )

        disposables.add(
            cardRepository.walletState.subscribeIO {
                // Actions are disabled for every wallet state except unlocked, and cancel is
                // offered only for a locked state marked cancellable.
                disableActions.accept(it !is WalletStateUnlocked)
                showCancel.accept(it is WalletStateLocked && it.cancellable)
            }
        )

        disposables.add(
            isScrolling.distinctUntilChanged().subscribeIO {
                // distinctUntilChanged means an event is posted only when the scrolling flag
                // actually flips, not for repeated equal values.
                notificationRepository.post(BCUICardViewEventOnCardContainerIsScrolling(it))
            }
        )

        // While actions are disabled the combiner yields -1, which turns both buttons off. For
        // example, with 3 cards, index 0 gives back off and forward on, and index 2 gives back on
        // and forward off.
        disposables.add(
            Observable.combineLatest(
                    disableActions,
                    currentIndexStream,
                    CardIndexCombiner()
                ).subscribeMain { currentCardIndex ->
                backButtonEnabled.accept(currentCardIndex != -1 && currentCardIndex > 0)
                forwardButtonEnabled.accept(currentCardIndex != -1 && currentCardIndex < cardCount() - 1)
            }
        )

        // take(1) runs the onboarding check only for the first card list, inside viewModelScope so
        // it is cancelled when the ViewModel is cleared.
        disposables.add(
            cardRepository.cardIds.take(1).subscribeIO {
                viewModelScope.launch {
                    OnboardingCheck(this@CardContainerViewModel).run()
                }
            }
        )

        // The merged items have mixed types, so the lambda ignores them and reads the repository
        // and showCancel's current value instead.
        disposables.add(
            Observable.merge(cardIds, showCancel).subscribeIO {
                val defaultCardAvailable = cardRepository.isDefaultCardAvailable
                // Elvis binds tighter than &&. With one card and no default card, the tabs are
                // hidden. With two cards and cancel not shown, they are visible. Showing cancel
                // always hides them.
                val tabVisible = (defaultCardAvailable || cardCount() > 1) && showCancel.value?.not() ?: true
                tabLayoutVisibility.accept(tabVisible)
            }
        )
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun onBackButtonClicked() {
        // Clamped at 0, so back on the first card re-selects the first card.
        onPageSelected(max(currentIndexStream.blockingFirst() - 1, 0))
    }

    fun onForwardButtonClicked() {
        // Clamped at the last index. With no cards the target is -1, which onPageSelected ignores.
        onPageSelected(min(currentIndexStream.blockingFirst() + 1, cardCount() - 1))
    }

    fun onPageSelected(position: Int, skipUpdate: Boolean = false) {
        val count = cardCount()
        // Positions outside the card list are ignored and leave skipNextUpdate untouched.
        if (position in 0 until count) {
            skipNextUpdate.set(skipUpdate)
            notificationRepository.post(
                BCUiCardViewEventOnCardChanged(cardIds.blockingFirst()[position])
            )
        }
    }

    fun onCancelClicked() {
        // Nothing is cancelled if the current index is outside the card list, for example -1 or
        // past the end.
        val index = currentIndexStream.blockingFirst()
        val count = cardCount()
        if (index in 0 until count) {
            cardRepository.cancelPayment(cardIds.blockingFirst()[index])
        }
    }

    // Emits -1 while actions are disabled, otherwise the current card index
    private class CardIndexCombiner : BiFunction<Boolean, Int, Int> {
        override fun apply(isDisabled: Boolean, currentCardIndex: Int) =
            if (isDisabled) {
                -1
            } else {
                currentCardIndex
            }
    }

    companion object
}
