/*
 * Holds the welcome screen's video and colors, read once from settingsRepository.config when the
 * view model is constructed, and raises a pin navigation request on demand. The fragment
 * subscribes to navigationRequest, which is the private viewRequest exposed only through its
 * ViewRequest type.
 */
package at.privatra.sdk.ui.features.welcome

import android.net.Uri

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PinNavigationRequest

import io.reactivex.disposables.CompositeDisposable

internal class BCUiWelcomeViewModel(
    savedStateHandle: SavedStateHandle,
    settingsRepository: SettingsRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()

    private val viewRequest = ViewRequestImpl<NavigationRequest>()
    /**
     * Exposed under the read-only type so that only this class can raise requests.
     */
    val navigationRequest: ViewRequest<NavigationRequest> = viewRequest

    val welcomePageVideo: Uri? = settingsRepository.config.welcomePageVideo
    val welcomePagePrimaryColor = settingsRepository.config.welcomePagePrimaryColor
    val welcomePageSecondaryColor = settingsRepository.config.welcomePageSecondaryColor

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun toPinView() {
        // Each call raises a new request, so repeated taps raise repeated requests.
        viewRequest.raise(PinNavigationRequest())
    }
}
