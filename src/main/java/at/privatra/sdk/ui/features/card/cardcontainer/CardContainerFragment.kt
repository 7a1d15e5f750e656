/*
 * Hosts a horizontal pager of cards, with tab indicators and back, forward and cancel buttons, and
 * binds them to streams of CardContainerViewModel. onCreate sets up injection and a fresh
 * CompositeDisposable. onViewCreated then shows progress and wires the pager and visibility
 * subscriptions, each added to that disposable and released in onDestroy. Card ids, the current
 * index and button states flow from the view model into consumer classes through subscribeMain.
 * Page selections and the drag state flow back into the view model. The cancel button is wired
 * only after the pager's next layout, once its height has been capped.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnNextLayout
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.views.viewpager.NonScrollableTabLayout
import at.privatra.sdk.ui.presentation.views.viewpager.ZoomOutPageTransformer
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf

class CardContainerFragment : BCUiBaseFragment(), KoinComponent {

    /*****************************
     * LIFECYCLE
     *****************************/
    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the modules are ready before the base fragment and
        // the lazily resolved view model and progress service are first used.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        // The theme is skipped when the fragment has no activity.
        activity?.setTheme(R.style.BCUi_Theme)
        // A disposed CompositeDisposable disposes anything added to it later, so a new one is made
        // on every create.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bcui_fragment_card_container, container, false)
    }

    override fun onDestroy() {
        // This disposes every subscription added in setupPager, setupVisibility and
        // setupCancelLayout.
        disposables.dispose()
        super.onDestroy()
    }


    /*****************************
     * VIEW
     *****************************/
    val viewModel: CardContainerViewModel by stateViewModel()
    /**
     * The fragment itself is passed as the injection parameter.
     */
    internal val progressService: ProgressService by inject { parametersOf(this) }

    /*****************************
     * SETUP
     *****************************/
    private lateinit var disposables: CompositeDisposable

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Progress is shown before any card data has reached the pager.
        progressService.getProgressVisible().accept(true)
        setupPager()
        setupVisibility()
    }

    /*****************************
     * PAGER
     *****************************/
    private fun setupPager() {

        // cardsAdapter is lateinit and assigned only here, so reading it before onViewCreated
        // throws UninitializedPropertyAccessException.
        cardsAdapter = CardsAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.viewPager)?.adapter = cardsAdapter
        requireView().findViewById<ViewPager2>(R.id.viewPager)?.setPageTransformer(ZoomOutPageTransformer())

        // distinctUntilChanged keeps an identical card id list from reaching CardsUpdateConsumer a
        // second time.
        disposables.add(
            viewModel.cardIds
                .distinctUntilChanged()
                .subscribeMain(CardsUpdateConsumer(this@CardContainerFragment))
        )

        // Every index, repeats included, is forwarded to PageSelectConsumer.
        disposables.add(
            viewModel.currentCardIndex
                .subscribeMain(PageSelectConsumer(this@CardContainerFragment))
        )

        // doOnNextLayout fires once, after the next layout, when the pager's measured height is
        // known.
        requireView().findViewById<ViewPager2>(R.id.viewPager)?.doOnNextLayout {
            // Cap the pager height at the maximum card height
            val maxHeight: Int = (activity?.resources?.getDimension(R.dimen.bcui_card_height_max)?.toInt()
                ?: Int.MAX_VALUE)
            // For example, if the dimension resolves to 480 px and the pager lays out at 600 px,
            // the height is set to 480. At 400 px it is left alone, and without an activity the
            // cap is Int.MAX_VALUE, so nothing is ever capped.
            if (requireView().findViewById<ViewPager2>(R.id.viewPager).height > maxHeight) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).layoutParams.height = maxHeight
            }

            // The cancel subscription and listener depend on this first layout having happened.
            setupCancelLayout()
        }

        // Attaching the mediator gives the tab layout one tab per pager page, labelled by
        // TabNumberStrategy.
        TabLayoutMediator(requireView().findViewById<NonScrollableTabLayout>(R.id.tabLayout), requireView().findViewById<ViewPager2>(R.id.viewPager), TabNumberStrategy).attach()

        disposables.add(
            viewModel.backButtonEnabled
                .subscribeMain(BackButtonConsumer(this@CardContainerFragment))
        )

        // The back and forward listeners are set once, while their enabled state keeps following
        // the view model.
        requireView().findViewById<MaterialButton>(R.id.backButton).setOnClickListener(BackClickListener(this))

        disposables.add(
            viewModel.forwardButtonEnabled
                .subscribeMain(ForwardButtonConsumer(this@CardContainerFragment))
        )

        requireView().findViewById<MaterialButton>(R.id.forwardButton).setOnClickListener(ForwardClickListener(this))

        (requireView().findViewById<ViewPager2>(R.id.viewPager))?.apply {
            (this).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Only dragging counts as scrolling; settling and idle both report false.
                    viewModel.isScrolling.accept(state == ViewPager2.SCROLL_STATE_DRAGGING)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Every selection, whether from a swipe or set in code, is reported with
                    // skipUpdate true, so the pager is not moved back to the reported index.
                    viewModel.onPageSelected(position, skipUpdate = true)
                }
            })
        }
    }

    /************************************************
     * VISIBILITY
     ************************************************/
    private fun setupVisibility() {
        // Tab layout visibility follows the view model for as long as the disposable lives.
        disposables.add(
            viewModel.tabLayoutVisibility
                .subscribeMain(TabLayoutVisibilityConsumer(this@CardContainerFragment))
        )

        // disableActions is routed to PagerLockConsumer, which receives every emitted value.
        disposables.add(
            viewModel.disableActions
                .subscribeMain(PagerLockConsumer(this@CardContainerFragment))
        )
    }

    /**
     * This is called only from the one-shot layout callback, so each view gets one cancel
     * subscription.
     */
    private fun setupCancelLayout() {
        disposables.add(
            viewModel.showCancel
                .subscribeMain(CancelVisibilityConsumer(this@CardContainerFragment))
        )

        requireView().findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener(CancelClickListener(this))
    }

    /*****************************
     * ADAPTER
     *****************************/
    internal lateinit var cardsAdapter: CardsAdapter

    companion object {
        /**
         * Takes no arguments; the fragment gets its state from the injected view model.
         */
        fun createInstance() = CardContainerFragment()
    }

    /**
     * A view of this fragment's layout by id, as the Kotlin Android Extensions plugin generated it
     * for the Java callers.
     */
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)
}
