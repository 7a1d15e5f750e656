/*
 * Shows one card's cell by driving a layout from CardCellViewModel. onCreate sets up injection and
 * the theme. onCreateView inflates the layout and places the host-supplied loading view as a child
 * fragment. onViewCreated passes the card id from the arguments to the view model, then subscribes
 * one consumer per relay on the main thread. Each consumer receives this fragment. The
 * subscriptions live in a CompositeDisposable that is cleared with the view and disposed with the
 * fragment.
 */
package at.privatra.sdk.ui.features.card.cardcell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.inject

class CardCellFragment : BCUiBaseFragment(), KoinComponent {

  private val viewModel: CardCellViewModel by stateViewModel()
  private val providerRepository: ProviderRepository by inject()

  private lateinit var disposables: CompositeDisposable

  /**
   * Injection is set up before super.onCreate, so it is ready before the lazily resolved view
   * model and repository are first used.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    InjectionModules.init(requireContext())
    super.onCreate(savedInstanceState)
    activity?.setTheme(R.style.BCUi_Theme)
    // Created in onCreate and disposed in onDestroy; subscriptions added in onViewCreated are
    // cleared in onDestroyView and end with the view.
    disposables = CompositeDisposable()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.bcui_fragment_card_cell, container, false)
    // After recreation the child fragment manager restores the earlier loading fragment, so this
    // adds one only when the container is still empty; otherwise a second one would be stacked.
    // Example: on rotation, findFragmentById finds the restored fragment and nothing is added.
    if (childFragmentManager.findFragmentById(R.id.loadingContainerCardCell) == null) childFragmentManager.beginTransaction().run {
      add(
          R.id.loadingContainerCardCell,
          when (val loadingViewProvider = providerRepository.loadingViewProvider) {
            null -> {
              throw Exception("Loading view provider provider not set!")
            }
            else -> {
              loadingViewProvider.getLoadingView(BCUiLoadingIndicatorStyle.DARK)
                ?: throw Exception("Loading view provider provider not set!")
            }
          })
      // Unlike commit, this does not throw when the state is already saved, but the addition may
      // then be lost on restore.
      commitAllowingStateLoss()
    }
    return view
  }

  override fun onDestroyView() {
    disposables.clear()
    super.onDestroyView()
  }

  override fun onDestroy() {
    disposables.dispose()
    super.onDestroy()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // When arguments exist but hold no card id, this throws; createInstance always stores one.
    arguments?.let {
      it.getString(EXTRA_CARD_ID)
        ?.let { cardId -> viewModel.initialize(cardId) } ?: throw Exception("Card id not set!")
    }

    // The view model's relays are BehaviorRelays, so each new subscription at once receives the
    // latest value. A recreated view is filled straight away, with the visibility flags starting
    // at false.
    disposables.run {
      add(viewModel.barcodeViewVisibility.subscribeMain(BarcodeVisibilityConsumer(this@CardCellFragment)))
      add(viewModel.barcodeViewModel.subscribeMain(BarcodeViewConsumer(this@CardCellFragment)))

      add(viewModel.cardInfoViewVisibility.subscribeMain(CardInfoVisibilityConsumer(this@CardCellFragment)))
      add(viewModel.cardInfoViewModel.subscribeMain(CardInfoViewConsumer(this@CardCellFragment)))

      add(viewModel.cardOverlayViewVisibility.subscribeMain(CardOverlayVisibilityConsumer(this@CardCellFragment)))
      add(viewModel.cardOverlayViewModel.subscribeMain(CardOverlayViewConsumer(this@CardCellFragment)))

      add(viewModel.paymentOverlayViewVisibility.subscribeMain(PaymentOverlayVisibilityConsumer(this@CardCellFragment)))
      add(viewModel.paymentOverlayViewModel.subscribeMain(PaymentOverlayViewConsumer(this@CardCellFragment)))

      add(viewModel.waitingViewVisibility.subscribeMain(WaitingVisibilityConsumer(this@CardCellFragment)))
    }
  }

  companion object {

    private const val EXTRA_CARD_ID = "EXTRA_CARD_ID"

    /**
     * The only supported way to pass the card id, stored under EXTRA_CARD_ID in a bundle sized for
     * that one entry.
     */
    fun createInstance(cardId: String) = CardCellFragment().apply {
      arguments = Bundle(1).apply {
        putString(EXTRA_CARD_ID, cardId)
      }
    }
  }

    /**
     * A view of this fragment's layout by id, as the Kotlin Android Extensions plugin generated it
     * for the Java callers.
     */
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)
}
