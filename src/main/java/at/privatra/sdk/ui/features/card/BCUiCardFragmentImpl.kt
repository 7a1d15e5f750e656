/*
 * Card screen fragment that sets up injection and the theme, inflates the card layout and hosts a
 * CardContainerFragment as its child. It observes the view model's card header stream and hands
 * each emitted header view model to the CardHeaderView. Subscriptions live from onCreate until
 * onDestroy.
 */
package at.privatra.sdk.ui.features.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderView

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.getStateViewModel

internal class BCUiCardFragmentImpl : BCUiCardFragment(), KoinComponent {

    companion object {

        fun createInstance(): BCUiCardFragment {
            return BCUiCardFragmentImpl()
        }
    }

    /**
     * Resolved through Koin's state view model lookup on first access; NONE skips locking, so the
     * first read must come from a single thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getStateViewModel<BCUiCardViewModel>() }
    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the modules are ready before the superclass's creation
        // work and before viewModel is first resolved.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)

        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bcui_fragment_card, container, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the fragment manager has restored an existing child, no second container is added.
        if (childFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            val transaction = childFragmentManager.beginTransaction()

            transaction.add(R.id.fragmentContainer, CardContainerFragment.createInstance())

            // Commits even if the state has already been saved, accepting that the transaction may
            // be lost on restore.
            transaction.commitAllowingStateLoss()
        }

        disposables.add(viewModel.cardHeaderViewModel.subscribe { rxViewModel ->
            this.view?.findViewById<CardHeaderView>(R.id.cardHeader)?.let {
                it.viewModel = rxViewModel
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
