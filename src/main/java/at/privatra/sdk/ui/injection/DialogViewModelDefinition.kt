/*
 * Creates the dialog view model for Koin from the caller's saved-state handle and the scope's
 * Android context; nothing else is resolved.
 */
package at.privatra.sdk.ui.injection

import androidx.lifecycle.SavedStateHandle

import at.privatra.sdk.ui.features.dialog.BCUiDialogViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object DialogViewModelDefinition : (Scope, DefinitionParameters) -> BCUiDialogViewModel {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BCUiDialogViewModel {
        val (savedStateHandle: SavedStateHandle) = parameters
        // The context comes from androidContext(), so Koin must have been started with an Android
        // context before this runs.
        return BCUiDialogViewModel(
            savedStateHandle,
            scope.androidContext(),
        )
    }
}
