/*
 * Shows a vending machine's products as a three-column grid and reports taps. createInstance
 * stores the machine as a parcelable argument, and onViewCreated reads it back and hands it to the
 * view model before products or currency are read. The adapter is built inside the width block,
 * where cell height is derived from the width, and each tap goes to viewModel.onSelected, which
 * posts a selection event.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.setItemDecoration
import at.privatra.sdk.ui.presentation.extensions.width

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel

class ChooseProductFragmentImpl : ChooseProductFragment(), KoinComponent {

    // <editor-fold desc="injected dependencies">

    private val viewModel: ChooseProductViewModel by stateViewModel()

    // </editor-fold>

    private lateinit var disposables: CompositeDisposable

    // <editor-fold desc="lifecycle callbacks">

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the injection modules are set up before the base fragment
        // is created and before the lazy Koin view model is first read.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)

        // Created here and disposed in onDestroy, so it lasts as long as the fragment instance,
        // not its view.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.bcui_fragment_choose_product, container, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            // The machine must be present; without createInstance's bundle the view model is
            // either left uninitialized or this line throws.
            val machine: VendingMachine =
                getParcelable(EXTRA_MACHINE) ?: throw Exception("Vending machine menu not set!")
            viewModel.initialize(machine)
        }

        requireView().findViewById<TextView?>(R.id.title)?.apply {
            text = requireContext().getString(R.string.bcui_blueBuy_productchooserview_title)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.run {
            val list = viewModel.products
            val spanCount = 3
            layoutManager = GridLayoutManager(requireContext(), spanCount)

            setItemDecoration(spanCount, context.dpToPx(8), false)

            width {
                val cellPadding = resources.getDimension(R.dimen.bcui_text_margin)
                // Height is 1.3 times the column width after subtracting the padding: a 900 px
                // width with 16 px padding gives (884 / 3) × 1.3 ≈ 383 px.
                val cellHeight =
                    ((it - cellPadding) / spanCount.toFloat() * 1.3f).toInt()
                // When the machine has no product list, no adapter is set and the grid stays
                // empty.
                list?.let { products ->
                    adapter = ProductsAdapter(products, viewModel.currency, cellHeight) {
                        viewModel.onSelected(it)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // </editor-fold>

    companion object {
        // <editor-fold desc="properties">

        private const val EXTRA_MACHINE: String = "EXTRA_MACHINE"

        // </editor-fold>

        //
        // Factory methods
        //

        // <editor-fold desc="factories">

        fun createInstance(machine: VendingMachine): ChooseProductFragment {
            // Stores the machine under EXTRA_MACHINE so that onViewCreated can read it, even after
            // the system recreates the fragment from its arguments.
            return ChooseProductFragmentImpl().apply {
                arguments =
                    Bundle(1).apply {
                        putParcelable(EXTRA_MACHINE, machine)
                    }
            }
        }

        // </editor-fold>
    }
}
