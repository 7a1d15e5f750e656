/*
 * Turns the card model stream from CardRepository into view state for CardCellFragment. The state
 * goes into five visibility relays and four content relays. initialize subscribes once per card
 * id. Each emitted CardCellModel sets every visibility flag from the type of its state, then
 * pushes a content model to the relay of the view that state shows. Content models are built from
 * localized strings and overlay buttons. Each button action gets this view model. The repository
 * subscription lives until onCleared.
 */
package at.privatra.sdk.ui.features.card.cardcell

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayAction
import at.privatra.sdk.token.BCOverlayButton
import at.privatra.sdk.token.BCOverlayTarget
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStateBarcodeExpired
import at.privatra.sdk.ui.business.models.CardStateDefault
import at.privatra.sdk.ui.business.models.CardStateError
import at.privatra.sdk.ui.business.models.CardStateOnboarding
import at.privatra.sdk.ui.business.models.CardStateOverlay
import at.privatra.sdk.ui.business.models.CardStatePayment
import at.privatra.sdk.ui.business.models.CardStateSuspended
import at.privatra.sdk.ui.business.models.CardStateWaiting
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.cardinfo.CardInfoViewModel
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.views.barcode.BarcodeViewModel
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

internal class CardCellViewModel(
  savedStateHandle: SavedStateHandle,
  private val context: Context,
  private val cardRepository: CardRepository,
  internal val notificationRepository: NotificationRepository
) : ViewModel() {

  /**
   * Null until initialize runs; used to skip repeated calls for the same card.
   */
  internal var cardId: String? = null

  private val disposables = CompositeDisposable()

  /**
   * Content relays start empty, so a subscriber gets nothing until the matching state first
   * arrives. Visibility relays start at false, so every view is hidden until the first model.
   */
  private val barcodeViewModelRelay: BehaviorRelay<BarcodeViewModel> = BehaviorRelay.create()
  val barcodeViewModel: BehaviorRelay<BarcodeViewModel>
    get() = barcodeViewModelRelay

  private val barcodeViewVisibilityRelay: BehaviorRelay<Boolean> =
    BehaviorRelay.createDefault(false)
  val barcodeViewVisibility: BehaviorRelay<Boolean>
    get() = barcodeViewVisibilityRelay

  private val cardInfoViewModelRelay: BehaviorRelay<CardInfoViewModel> = BehaviorRelay.create()
  val cardInfoViewModel: BehaviorRelay<CardInfoViewModel>
    get() = cardInfoViewModelRelay

  private val cardInfoViewVisibilityRelay: BehaviorRelay<Boolean> =
    BehaviorRelay.createDefault(false)
  val cardInfoViewVisibility: BehaviorRelay<Boolean>
    get() = cardInfoViewVisibilityRelay

  private val cardOverlayViewModelRelay: BehaviorRelay<CardOverlayViewModel> =
    BehaviorRelay.create()
  val cardOverlayViewModel: BehaviorRelay<CardOverlayViewModel>
    get() = cardOverlayViewModelRelay

  private val cardOverlayViewVisibilityRelay: BehaviorRelay<Boolean> =
    BehaviorRelay.createDefault(false)
  val cardOverlayViewVisibility: BehaviorRelay<Boolean>
    get() = cardOverlayViewVisibilityRelay

  private val paymentOverlayViewModelRelay: BehaviorRelay<PaymentOverlayViewModel> =
    BehaviorRelay.create()
  val paymentOverlayViewModel: BehaviorRelay<PaymentOverlayViewModel>
    get() = paymentOverlayViewModelRelay

  private val paymentOverlayViewVisibilityRelay: BehaviorRelay<Boolean> =
    BehaviorRelay.createDefault(false)
  val paymentOverlayViewVisibility: BehaviorRelay<Boolean>
    get() = paymentOverlayViewVisibilityRelay

  private val waitingViewVisibilityRelay: BehaviorRelay<Boolean> =
    BehaviorRelay.createDefault(false)
  val waitingViewVisibility: BehaviorRelay<Boolean>
    get() = waitingViewVisibilityRelay

  fun initialize(cardId: String) {
    // The view model outlives the fragment's view, and a view created again keeps its subscription.
    if (this.cardId == cardId) return
    this.cardId = cardId
    // One subscription per card id, kept in disposables until onCleared.
    disposables.add(cardRepository.getCardModel(cardId).subscribeIO(
      Consumer<CardCellModel> {
        // Every flag is written on each emission, so views of the previous state are hidden.
        // Example: CardStateDefault with isLoading true shows card info and the waiting view, and
        // hides barcode and both overlays. A state of none of the listed types hides all five.
        val state = it.state
        barcodeViewVisibility.accept(state is CardStateActiveBarcode)
        cardInfoViewVisibility.accept(state is CardStateDefault || state is CardStateBarcodeExpired)
        cardOverlayViewVisibility.accept(
          state is CardStateOverlay || state is CardStateOnboarding || state is CardStateSuspended || state is CardStateError)
        paymentOverlayViewVisibility.accept(state is CardStatePayment)
        waitingViewVisibility.accept(
          state is CardStateWaiting || (state is CardStateDefault && state.isLoading))

        // Only the relay of the state's own view gets new content. The other content relays keep
        // their last value, which they replay to later subscribers while their views are hidden.
        when (val cardState = it.state) {
          is CardStateDefault -> {
            // noMoreCards true picks the first-card message and button; false picks the
            // additional-card ones.
            val noMoreCards = cardState.noMoreCards
            cardInfoViewModel.accept(
              CardInfoViewModel(
                message = context.getCustomString(
                  if (noMoreCards) R.string.bcui_cardcell_default_firstcard_message else
                    R.string.bcui_cardcell_default_additionalcard_message
                ),
                buttonTitle = context.getCustomString(
                  if (noMoreCards) R.string.bcui_cardcell_default_firstcard_button else
                    R.string.bcui_cardcell_default_additionalcard_button
                ),
                buttonAction = OnboardingStartAction(this)
              )
            )
          }
          is CardStateOnboarding -> {
            // The primary button opens continueOnboardingUrl in the internal browser with the
            // ONBOARD action. The secondary button's CUSTOM action is routed to onCustom, which
            // cancels onboarding.
            cardOverlayViewModel.accept(
              CardOverlayViewModel(
                overlay = BCOverlay(
                  title = context.getString(R.string.bcui_cardcell_onboarding_title),
                  body = context.getCustomString(R.string.bcui_cardcell_onboarding_message),
                  type = BCOverlayType.WARNING,
                  primaryButton = BCOverlayButton(
                    label = context.getString(R.string.bcui_button_continue),
                    action = BCOverlayAction.ONBOARD,
                    url = cardState.continueOnboardingUrl,
                    target = BCOverlayTarget.INTERNAL_BROWSER
                  ),
                  secondaryButton = BCOverlayButton(
                    label = context.getString(R.string.bcui_button_cancel),
                    action = BCOverlayAction.CUSTOM
                  )
                ),
                onCustom = CancelOnboardingAction(this)
              )
            )
          }
          is CardStateActiveBarcode -> {
            // The barcode fields are copied unchanged from the state.
            barcodeViewModel.accept(
              BarcodeViewModel(
                longCode = cardState.longCode,
                shortCode = cardState.shortCode,
                barcodeColor = cardState.barcodeColor,
                showPrivatraLogo = cardState.showPrivatraLogo
              )
            )
          }
          is CardStateSuspended -> {
            // Details open detailsUrl in the internal browser. The CUSTOM secondary button leads
            // to DeleteAccountAction.
            cardOverlayViewModel.accept(
              CardOverlayViewModel(
                overlay = BCOverlay(
                  title = context.getString(R.string.bcui_cardcell_suspended_title),
                  body = context.getString(R.string.bcui_cardcell_suspended_message),
                  type = BCOverlayType.WARNING,
                  primaryButton = BCOverlayButton(
                    label = context.getString(R.string.bcui_cardcell_suspended_button_details),
                    action = BCOverlayAction.OPEN_URL,
                    url = cardState.detailsUrl,
                    target = BCOverlayTarget.INTERNAL_BROWSER
                  ),
                  secondaryButton = BCOverlayButton(
                    label = context.getString(R.string.bcui_cardcell_suspended_button_delete),
                    action = BCOverlayAction.CUSTOM
                  )
                ),
                onCustom = DeleteAccountAction(this)
              )
            )
          }
          // Matched by equality rather than by type, unlike the is check in the visibility step.
          // CardStateBarcodeExpired is thus used here as a single value.
          CardStateBarcodeExpired -> {
            cardInfoViewModel.accept(
              CardInfoViewModel(
                message = context.getCustomString(R.string.bcui_cardcell_bluecodeexpired_message),
                buttonTitle = context.getCustomString(R.string.bcui_cardcell_bluecodeexpired_button),
                buttonAction = ReloadBarcodeAction(this)
              )
            )
          }
          is CardStateOverlay -> {
            // Keeps the overlay supplied by the state but replaces its handler with a
            // WarningClickedAction. That action gets this view model through WarningClickHandler.
            cardOverlayViewModel.accept(
              CardOverlayViewModel(
                cardState.cardOverlayViewModel.overlay,
                WarningClickedAction(WarningClickHandler(this))
              )
            )
          }
          is CardStatePayment -> {
            // The payment view model comes ready-made in the state and is passed on as is.
            paymentOverlayViewModel.accept(cardState.paymentViewModel)
          }
          is CardStateError -> {
            // A BLOCKER overlay with only a secondary button, whose CUSTOM action retries loading
            // the barcode.
            cardOverlayViewModel.accept(
              CardOverlayViewModel(
                overlay = BCOverlay(
                  title = context.getCustomString(R.string.bcui_cardcell_noBarcodes_title),
                  body = context.getCustomString(R.string.bcui_cardcell_noBarcodes_message),
                  type = BCOverlayType.BLOCKER,
                  secondaryButton = BCOverlayButton(
                    label = context.getCustomString(R.string.bcui_cardcell_noBarcodes_button),
                    action = BCOverlayAction.CUSTOM
                  )
                ),
                onCustom = ReloadBarcodeRetryAction(this)
              )
            )
          }
          else -> {}
        }
      }
    ))
  }

  /**
   * Ends the repository subscription. A disposed CompositeDisposable disposes anything added later
   * at once.
   */
  override fun onCleared() {
    disposables.dispose()
    super.onCleared()
  }

  /**
   * Hands the view model to the warning overlay's action.
   */
  internal class WarningClickHandler(val viewModel: CardCellViewModel)
}
