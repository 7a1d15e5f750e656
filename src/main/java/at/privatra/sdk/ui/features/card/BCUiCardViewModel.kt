/*
 * Turns the repository's current card header into view models that the UI can observe. The init
 * block subscribes to the repository stream, wraps each header in a CardHeaderViewModel and pushes
 * it into the relay, and onCleared ends that subscription.
 */
package at.privatra.sdk.ui.features.card

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderViewModel
import at.privatra.sdk.ui.utils.rx.Nullable

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function

public class BCUiCardViewModel(savedStateHandle: SavedStateHandle, cardRepository: CardRepository) :
  ViewModel() {
  private val disposables = CompositeDisposable()

  /**
   * BehaviorRelay replays its latest header to each new subscriber, so a view that subscribes late
   * still gets the current card.
   */
  public val cardHeaderViewModel: BehaviorRelay<CardHeaderViewModel> =
    BehaviorRelay.create<CardHeaderViewModel>()

  init {
    disposables.add(cardRepository.currentCardHeader
      .map(CardHeaderMapper)
      .subscribe(cardHeaderViewModel))
  }

  /**
   * Disposing stops the repository from feeding the relay after this ViewModel is cleared.
   */
  override fun onCleared() {
    disposables.dispose()
    super.onCleared()
  }

  /**
   * An empty Nullable still yields a view model, built from a null value.
   */
  private object CardHeaderMapper : Function<Nullable<CardHeaderModel>, CardHeaderViewModel> {
    override fun apply(t: Nullable<CardHeaderModel>): CardHeaderViewModel =
      CardHeaderViewModel(t.value)
  }
}
