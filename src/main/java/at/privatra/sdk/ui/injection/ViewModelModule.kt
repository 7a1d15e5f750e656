package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewModel
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewModel
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewModel
import at.privatra.sdk.ui.features.card.BCUiCardViewModel
import at.privatra.sdk.ui.features.card.cardcell.CardCellViewModel
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerViewModel
import at.privatra.sdk.ui.features.dialog.BCUiDialogViewModel
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewModel
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewModel
import at.privatra.sdk.ui.features.pin.BCUiPinViewModel
import at.privatra.sdk.ui.features.scan.BCUiScanViewModel
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewModel
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialViewModel
import at.privatra.sdk.ui.features.tutorial.page.TutorialPageViewModel
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewViewModel
import at.privatra.sdk.ui.features.webview.BCUiWebViewViewModel
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.android.viewmodel.dsl.viewModel
import org.koin.core.module.Module

// Registers every UI view model of the SDK as a Koin view model factory.
internal object ViewModelModule : (Module) -> Unit {

    private fun Module.registerViewModels() {
        // The value read from parameters must be passed by the caller when requesting this view
        // model, while each plain get() comes from the Koin graph. Without it, creation fails at
        // injection time.
        viewModel { parameters ->
            BCUiPrivatraViewModel(
                parameters.get(), get(), get(), get(), get(),
            )
        }
        viewModel { parameters ->
            BCUiWebViewViewModel(
                parameters.get(), get(), get(), get(),
            )
        }
        viewModel { parameters ->
            BCUiVasWebViewViewModel(
                parameters.get(), get(), get(), get(),
            )
        }
        viewModel { parameters ->
            BCUiDialogViewModel(
                parameters.get(), get(), get(),
            )
        }
        viewModel { parameters ->
            BCUiScanViewModel(
                parameters.get(), get(), get(), get(), get(), get(),
            )
        }
        viewModel { parameters ->
            BCUiSettingsViewModel(
                parameters.get(), get(), get(), get(), get(), get(), get(), get(),
            )
        }

        viewModel { parameters ->
            BCUiTutorialViewModel(
                parameters.get(),
                get(),
                get(),
                get(),
            )
        }
        viewModel { TutorialPageViewModel(it.get()) }
        viewModel { parameters -> BCUiPinViewModel(parameters.get(), get()) }
        // The destructured SavedStateHandle is taken from the first injection parameter, so
        // callers must pass the handle first.
        viewModel { (handle: SavedStateHandle) -> ChooseProductViewModel(handle, androidContext(), get()) }
        viewModel { (handle: SavedStateHandle) -> GenericChooserViewModel(handle, androidContext(), get()) }
        viewModel { (handle: SavedStateHandle) -> BottomSheetViewModel(handle, androidContext(), get()) }
        viewModel { (handle: SavedStateHandle) -> CardCellViewModel(handle, androidContext(), get(), get()) }
        viewModel { (handle: SavedStateHandle) -> CardContainerViewModel(handle, androidContext(), get(), get(), get()) }
        viewModel { (handle: SavedStateHandle) -> BCUiCardViewModel(handle, get()) }
        // This view model takes no injection parameters; everything comes from the graph.
        viewModel { BCUiPaymentViewModel(get(), get(), get(), get()) }
        // Here the caller-supplied value is the last constructor argument, not the first.
        viewModel { parameters -> BCUiBluebuyViewModel(get(), get(), get(), get(), parameters.get()) }
        viewModel { parameters -> BCUiWelcomeViewModel(parameters.get(), get(), get(), get()) }
    }

    /**
     * Implementing (Module) -> Unit lets this object be passed wherever a module configuration
     * function is expected.
     */
    override fun invoke(module: Module) {
        module.registerViewModels()
    }
}
