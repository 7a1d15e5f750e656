/*
 * Hosts the chooser screen. The title and list are packed into fragment arguments, copied into the
 * view model once the view exists, and the view model's items relay is then observed on the main
 * thread by ChooserListObserver. Row taps go through ChooserSelectionAction to the view model,
 * which posts a selection event. A loading view from the provider repository fills the loading
 * container while the list is empty. The disposable container lives from onCreate to onDestroy,
 * and clearing it in onDestroyView drops only the view-bound subscription, so a recreated view can
 * subscribe again.
 */
package at.privatra.sdk.ui.features.genericchooser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.inject

private const val EXTRA_TITLE = "EXTRA_TITLE"
private const val EXTRA_MODEL = "EXTRA_MODEL"

internal class GenericChooserFragmentImpl : GenericChooserFragment(), KoinComponent {
    internal val viewModel by stateViewModel<GenericChooserViewModel>()
    private val providerRepository by inject<ProviderRepository>()

    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the injected dependencies are set up before anything
        // resolves them.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        // Created here and disposed in onDestroy; the view subscriptions are cleared in
        // onDestroyView.
        disposables = CompositeDisposable()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bcui_fragment_generic_chooser, container, false).apply {
            childFragmentManager.beginTransaction().run {
                // Throws if the provider repository has no loading view provider, so the screen
                // cannot be shown without one.
                add(
                    R.id.loadingContainer,
                    providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.DARK)
                        ?: throw Exception("Loading view provider provider not set!")
                )
                commitAllowingStateLoss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are applied on every view creation, so a missing model list resets items to
        // empty.
        arguments?.let { viewModel.applyArguments(it) }
        requireView().findViewById<TextView>(R.id.title)?.text = viewModel.title
        disposables.add(viewModel.items.subscribeMain(ChooserListObserver(this)))
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun update(items: List<GenericChooserModel>) {
        viewModel.update(items)
    }

    companion object {
        fun createInstance(title: String, items: List<GenericChooserModel>?): GenericChooserFragment =
            GenericChooserFragmentImpl().apply {
                arguments = Bundle(2).apply {
                    putString(EXTRA_TITLE, title)
                    // A null items list is stored as null; otherwise the items are copied into an
                    // ArrayList, as the bundle requires.
                    putParcelableArrayList(EXTRA_MODEL, items?.toMutableList()?.let(::ArrayList))
                }
            }
    }
}

private fun GenericChooserViewModel.applyArguments(bundle: Bundle) {
    title = bundle.getString(EXTRA_TITLE)
    bundle.getParcelableArrayList<GenericChooserModel>(EXTRA_MODEL)?.toList().also { update(it) }
}
