/*
 * Supplies the SDK's view model registrations as a function object that adds them to whatever Koin
 * Module it is invoked on. Some factories come from named definitions and others from inline
 * lambdas, which take their handle from the injection parameters and their other dependencies from
 * the Koin graph.
 */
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
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module

// Registers every UI view model of the SDK as a Koin view model factory.
internal object ViewModelModule : (Module) -> Unit {

    /**
     * This is an extension on Module so that the viewModel calls below bind to the module
     * receiver; being private, it runs only through invoke.
     */
    private fun Module.registerViewModels() {
        // Each definition reads its SavedStateHandle from the first injection parameter and the
        // rest from the Koin graph.
        viewModel(definition = PrivatraViewModelDefinition)
        viewModel(definition = WebViewViewModelDefinition)
        viewModel(definition = VasWebViewViewModelDefinition)
        viewModel(definition = DialogViewModelDefinition)
        viewModel(definition = ScanViewModelDefinition)
        viewModel(definition = SettingsViewModelDefinition)
        viewModel(definition = TutorialViewModelDefinition)
        viewModel(definition = TutorialPageViewModelDefinition)
        viewModel(definition = PinViewModelDefinition)
        // Destructuring the lambda parameter takes the first value of the injection parameters and
        // casts it to SavedStateHandle, so a request made without one fails when the view model is
        // created. androidContext() needs the Koin application to have been started with an
        // Android context.
        viewModel { (handle: SavedStateHandle) -> ChooseProductViewModel(handle, androidContext(), get()) }
        viewModel { (handle: SavedStateHandle) -> GenericChooserViewModel(handle, androidContext(), get()) }
        viewModel { (handle: SavedStateHandle) -> BottomSheetViewModel(handle, androidContext(), get()) }
        // Each get() is resolved by the type of the constructor parameter in its position, so the
        // number of get() calls must match the constructor: two here and three for
        // CardContainerViewModel.
        viewModel { (handle: SavedStateHandle) -> CardCellViewModel(handle, androidContext(), get(), get()) }
        viewModel { (handle: SavedStateHandle) -> CardContainerViewModel(handle, androidContext(), get(), get(), get()) }
        // Unlike the inline definitions above, this one passes no Android context, only the handle
        // and one graph dependency.
        viewModel { (handle: SavedStateHandle) -> BCUiCardViewModel(handle, get()) }
        viewModel(definition = PaymentViewModelDefinition)
        viewModel(definition = BluebuyViewModelDefinition)
        viewModel(definition = WelcomeViewModelDefinition)
    }

    /**
     * Implementing (Module) -> Unit lets this object be passed where Koin expects a Module.() ->
     * Unit declaration, since Kotlin treats the two function types as interchangeable.
     * Registration happens only when a module is built with it.
     */
    override fun invoke(module: Module) {
        module.registerViewModels()
    }
}
