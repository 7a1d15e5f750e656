/*
 * Shows a tutorial as swipeable pages with dot indicators. The tutorial arrives as a Parcelable in
 * the fragment arguments and is copied into the view model in onViewCreated. The ViewPager2
 * adapter then builds one page fragment for each entry in that list. Restart and next-page signals
 * from the view model are merged into one stream that moves the pager, and that subscription lives
 * in a CompositeDisposable cleared with the view and disposed with the fragment. The dots are
 * tinted with the tutorial's colours or default blues when tabs are built and again on each
 * selection.
 */
package at.privatra.sdk.ui.features.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.tutorial.page.TutorialPageFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel

internal class BCUiTutorialFragmentImpl : BCUiTutorialFragment(), KoinComponent {
    internal val viewModel: BCUiTutorialViewModel by stateViewModel()
    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the Koin modules exist before anything in the fragment
        // lifecycle, including the stateViewModel delegate on first access, resolves from them.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)

        // Created once per fragment: onDestroyView only clears it so it can take new subscriptions
        // when the view is recreated, and onDestroy disposes it for good.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bcui_fragment_tutorial, container, false)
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

        // Copies the tutorial into the view model each time the view is created, so pages and
        // colours are set before the adapter below reads them; arguments without a tutorial throw.
        arguments?.apply {
            val tutorial = getParcelable<BCTutorial>(
                "EXTRA_TUTORIAL"
            ) ?: throw Exception("Tutorial not set!")

            viewModel.pages = tutorial.pages
            viewModel.paginationPrimaryColor = tutorial.paginationPrimaryColor
            viewModel.paginationSecondaryColor = tutorial.paginationSecondaryColor
        }

        view.findViewById<ViewPager2>(R.id.viewPager)?.apply {
            // The adapter reads pages through the view model on each call, so its count and page
            // fragments follow whatever list was last assigned there.
            adapter = object : FragmentStateAdapter(this@BCUiTutorialFragmentImpl) {
                override fun getItemCount(): Int = viewModel.pages.size
                override fun createFragment(position: Int): Fragment =
                    TutorialPageFragment.createInstance(viewModel.pages[position])
            }
        }

        // Restart maps to index 0 and next page to the current index plus one, read when the
        // signal arrives; for example, a continue on page 2 yields 3, and setCurrentItem animates
        // there, with ViewPager2 clamping any index past the last page.
        disposables.add(
            Observable.merge(
                viewModel.restart.map { 0 },
                viewModel.nextPage.map {
                    requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem + 1
                }
            ).subscribe {
                requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(
                    it,
                    true
                )
            }
        )

        requireView().findViewById<TabLayout>(R.id.tabLayout)?.isEnabled = false

        // Default blues apply unless the tutorial supplied its own pagination colours, which
        // replace them just below.
        var selectedTabColor = ContextCompat.getColor(
            requireContext(),
            at.privatra.sdk.ui.R.color.privatra_blue
        )
        var unselectedTabColor = ContextCompat.getColor(
            requireContext(),
            at.privatra.sdk.ui.R.color.privatra_light_blue
        )
        viewModel.paginationPrimaryColor?.let { selectedTabColor = it }
        viewModel.paginationSecondaryColor?.let { unselectedTabColor = it }

        // The callback runs once per tab as the mediator fills the TabLayout, giving each tab a
        // fresh dot drawable tinted by whether its position equals the pager's current item at
        // that moment.
        val tabLayoutMediator = TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tabLayout),
            requireView().findViewById(R.id.viewPager)
        ) { tab, position ->
            tab.icon = ContextCompat.getDrawable(requireContext(), R.drawable.bcui_shape_viewpager_dot)
            // Tint the page dot according to whether its page is the current one
            val currentItem = requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem
            tab.icon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                if (position == currentItem) selectedTabColor else unselectedTabColor,
                BlendModeCompat.SRC_ATOP
            )
        }
        // attach fills the tabs from the adapter and keeps tab selection and page scrolling in
        // step in both directions.
        tabLayoutMediator.attach()

        // Repaints every dot on each selection, because the first tint reflects only the page that
        // was current when the tabs were built; for example, moving from page 0 to 1 turns dot 0
        // to the secondary colour and dot 1 to the primary.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(
                object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val tabCount = requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount
                        for (i in 0 until tabCount) {
                            val cur =
                                requireView().findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(i)
                            val drawable = cur?.icon
                            if (cur?.isSelected == true) {
                                drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    selectedTabColor, BlendModeCompat.SRC_ATOP
                                )
                            } else {
                                drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                    unselectedTabColor, BlendModeCompat.SRC_ATOP
                                )
                            }
                        }
                    }

                    // Reselection and unselection need no work, since onTabSelected already
                    // repaints all dots.
                    override fun onTabReselected(tab: TabLayout.Tab) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                    }
                }
            )
    }

    companion object {
        /**
         * Create instance with [tutorial].
         */
        fun createInstance(tutorial: BCTutorial): BCUiTutorialFragment {
            val fragment = BCUiTutorialFragmentImpl()
            // Uses the same key that onViewCreated reads, and arguments are kept when the system
            // recreates the fragment, so the tutorial is available again then.
            fragment.arguments = Bundle(1).apply {
                putParcelable("EXTRA_TUTORIAL", tutorial)
            }
            return fragment
        }
    }
}
