/*
 * Turns tutorial button presses into pager signals and host notifications. Page UI pushes presses
 * into buttonPressed, and the fragment listens on nextPage and restart to move the pager. The
 * fragment must assign pages before the pager asks for them. The single subscription is made in
 * init and disposed in onCleared.
 */
package at.privatra.sdk.ui.features.tutorial

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import at.privatra.sdk.token.BCTutorialButtonAction
import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.token.BCTutorialPageButton
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable

class BCUiTutorialViewModel(
    @Suppress("UNUSED_PARAMETER") savedStateHandle: SavedStateHandle,
    private val notificationRepository: NotificationRepository,
    private val cardRepository: CardRepository
) : ViewModel() {
    private val disposables = CompositeDisposable()

    val buttonPressed = PublishRelay.create<BCTutorialPageButton>()
    val nextPage = PublishRelay.create<Unit>()
    val restart = PublishRelay.create<Unit>()
    var paginationPrimaryColor: Int? = null
    var paginationSecondaryColor: Int? = null
    lateinit var pages: List<BCTutorialPage>

    /**
     * SKIP also reloads cards, while ONBOARDING posts its own event and then skips without
     * reloading; both browser actions post nothing when the button has no URL.
     */
    init {
        disposables.add(
            buttonPressed.subscribe { button ->
                when (button.action) {
                    BCTutorialButtonAction.SKIP -> skip(true)
                    BCTutorialButtonAction.CONTINUE -> nextPage.accept(Unit)
                    BCTutorialButtonAction.ONBOARDING -> {
                        notificationRepository.post(BCUiTutorialEventOnOnboarding)
                        skip()
                    }
                    BCTutorialButtonAction.RESTART -> restart.accept(Unit)
                    BCTutorialButtonAction.EXTERNAL_BROWSER -> {
                        button.url?.apply { notificationRepository.post(BCUiTutorialEventOnExternalBrowser(this)) }
                    }
                    BCTutorialButtonAction.INTERNAL_BROWSER -> {
                        button.url?.apply { notificationRepository.post(BCUiTutorialEventOnInternalBrowser(button.title, this)) }
                    }
                }
            }
        )
    }

    /**
     * Always posts the skip event and reloads cards only on request; within this view model only
     * the SKIP action passes true.
     */
    fun skip(reloadCards: Boolean = false) {
        notificationRepository.post(BCUiTutorialEventOnSkip)
        if (reloadCards) {
            cardRepository.reloadCards()
        }
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
