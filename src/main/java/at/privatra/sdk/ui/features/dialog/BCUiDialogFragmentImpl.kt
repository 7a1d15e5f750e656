/*
 * Shows a dialog screen whose icon, title, message and buttons come from a parcelable dialog
 * model. createInstance stores the model in the fragment arguments; onViewCreated hands it to the
 * view model and then fills the inflated views from the view model's getters. onCreate connects
 * the view model's navigation requests to the navigation service, which is disposed with the
 * fragment in onDestroy.
 */
package at.privatra.sdk.ui.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.views.button.Button
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.inject
import org.koin.core.parameter.parametersOf

internal class BCUiDialogFragmentImpl : BCUiDialogFragment(), KoinComponent {
    private val viewModel: BCUiDialogViewModel by stateViewModel()

    /**
     * The fragment itself is passed as the injection parameter when the service is first resolved.
     */
    private val navigationService: NavigationService by inject { parametersOf(this) }

    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both delegated properties resolve lazily, so this call comes before their first use
        // below.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)

        disposables = CompositeDisposable()

        // The service is a Disposable, so adding it here ends the subscription when onDestroy
        // disposes the container.
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        disposables.addAll(navigationService)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bcui_fragment_dialog, container, false)
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments must hold the model, as createInstance ensures; if they are null, dialogModel
        // stays unset and the getters read below throw.
        arguments?.let {
            bindData(it, viewModel)
        }

        // A missing view id yields null, and the safe call then skips that step.
        requireView().findViewById<ImageView>(R.id.icon)?.apply {
            setImageDrawable(viewModel.icon)
        }

        if (viewModel.limitIconSize) {
            requireView().findViewById<ImageView>(R.id.icon)?.apply {
                // Caps the icon at 72 dp, converted to pixels for the current screen density.
                maxHeight = requireContext().dpToPx(72)
            }
        }

        requireView().findViewById<TextView>(R.id.title)?.apply {
            text = viewModel.title
        }

        requireView().findViewById<AppCompatTextView>(R.id.message)?.apply {
            text = viewModel.message
        }

        // One button per action, added in list order; an empty action list adds none.
        viewModel.buttons.forEach { button ->
            requireView().findViewById<LinearLayout>(R.id.buttonContainer)?.addView(Button.createInstance(requireContext(), button))
        }
    }

    companion object {
        fun createInstance(dialogModel: BCUiDialogModel): BCUiDialogFragment {
            return BCUiDialogFragmentImpl().apply {
                // The key must match the one read in bindData.
                arguments = Bundle(1).apply {
                    putParcelable("EXTRA_MODEL", dialogModel)
                }
            }
        }

        // Passes the dialog model from the fragment arguments to the view model
        private fun bindData(bundle: Bundle, viewModel: BCUiDialogViewModel) {
            // A bundle without the model fails here rather than leaving the view model half bound.
            viewModel.dialogModel = bundle.getParcelable("EXTRA_MODEL")
                ?: throw Exception("Dialog model no set!")
        }
    }
}
