/*
 * Creates the scan view model for Koin from the caller's saved-state handle, the Android context,
 * and the notification and provider repositories taken from the scope.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.scan.BCUiScanViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ScanViewModelDefinition : (Scope, DefinitionParameters) -> BCUiScanViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiScanViewModel {
        // Requesters must pass the SavedStateHandle as the first parameter, since it is read by
        // position.
        val (savedStateHandle: SavedStateHandle) = parameters
        return BCUiScanViewModel(
            savedStateHandle,
            scope.androidContext(),
            scope.get<NotificationRepository>(),
            scope.get<ProviderRepository>(),
        )
    }
}
