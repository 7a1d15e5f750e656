package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import io.reactivex.functions.Consumer
import org.koin.core.inject

/**
 * Shows the SDK's progress indicator while the fragment's page loads, unless its view model has
 * the indicator switched off.
 */
internal class WebViewEventConsumer(private val fragment: BCUiWebViewFragmentImpl) : Consumer<BCUiWebViewEvent>, KoinComponent {
    /**
     * Resolved from Koin the first time an event uses it.
     */
    private val progressService: ProgressService by inject()

    override fun accept(event: BCUiWebViewEvent) {
        // Other events are ignored. The flag is read on every event, so a later change applies to
        // the next loading event.
        if (event is BCUiWebViewEventOnLoading && fragment.viewModel.isProgressBarEnabled) {
            progressService.getProgressVisible().accept(event.isLoading)
        }
    }
}
