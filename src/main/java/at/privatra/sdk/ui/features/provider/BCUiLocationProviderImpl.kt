/*
 * Resolves a device location for callers, falling back to a configured default location when no
 * location is obtained or permission is refused. getLocation takes one of three paths: the forced
 * default from settings, a direct background read from the location service, or a permission
 * request first. Permission prompts and dialogs are not shown here. They are raised on the two
 * injected request channels, and their outcomes come back through callbacks that end in the
 * caller's success or error. From the rationale dialog, the user can re-raise the permission
 * request with the rationale flag set to false.
 */
package at.privatra.sdk.ui.features.provider

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.provider.Settings
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiError
import at.privatra.sdk.ui.business.models.BCUiLocationPermissionError
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.getApplicationName
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getContinueButton
import at.privatra.sdk.ui.presentation.extensions.getSettingsButton
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionRequest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.inject

internal class BCUiLocationProviderImpl(
    private val context: Context,
    private val permissionRequests: ViewRequestImpl<PermissionRequest>,
    private val messageRequests: ViewRequestImpl<MessageRequest>
) : BCUiLocationProvider, KoinComponent {

    /**
     * Both are resolved lazily through Koin on first access. The config read from
     * settingsRepository decides which path getLocation takes.
     */
    private val settingsRepository: SettingsRepository by inject()
    private val locationService: LocationService by inject()

    /**
     * Shared fallback for every path that ends without a device location. It reports the
     * configured default through success, or BCUiLocationPermissionError when none is configured.
     * A caller can therefore get a permission error even when no permission was involved, for
     * example when the background read returns null.
     */
    private fun handleDefaultLocation(success: (Location) -> Unit, error: (BCUiError) -> Unit) {
        val defaultLocation: Location? = settingsRepository.config.defaultLocation
        if (defaultLocation == null) {
            error.invoke(BCUiLocationPermissionError)
        } else {
            success.invoke(defaultLocation)
        }
    }

    override fun getLocation(
        success: (Location) -> Unit,
        error: (BCUiError) -> Unit,
        forceLocationRequest: Boolean
    ) {
        // forceDefaultLocation overrides everything, including forceLocationRequest, so no
        // permission request or location read happens at all.
        if (settingsRepository.config.forceDefaultLocation) {
            handleDefaultLocation(success, error)
            return
        }
        // When forceLocationRequest is false, the location is read without raising any permission
        // request or checking whether location services are enabled.
        if (forceLocationRequest.not()) {
            // GlobalScope runs on the default dispatcher and is not tied to any lifecycle, so
            // success or error may be invoked off the main thread, possibly after the UI is gone.
            GlobalScope.launch {
                val location: Location? = this@BCUiLocationProviderImpl.locationService.getLocation()
                if (location != null) {
                    success.invoke(location)
                } else {
                    handleDefaultLocation(success, error)
                }
            }
        } else {
            // Asks for permission first, then requires location services to be on. A denied
            // permission still falls back to the default location instead of failing outright.
            requestPermission(
                true,
                success = {
                    if (locationService.isLocationServiceEnabled()) {
                        GlobalScope.launch {
                            val location: Location? = locationService.getLocation()
                            if (location != null) {
                                success.invoke(location)
                            } else {
                                handleDefaultLocation(success, error)
                            }
                        }
                    } else {
                        // With permission granted but location services off, only the dialog is
                        // shown; neither success nor error is called on this path.
                        showLocationDisabledDialog()
                    }
                },
                error = {
                    handleDefaultLocation(success, error)
                }
            )
        }
    }

    override fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit) {
        // The rationale flag is true so that a first refusal can lead to the explanation dialog
        // rather than a plain error.
        requestPermission(true, success, error)
    }

    /**
     * Succeeds only when permission is granted and location services are on. If services are off,
     * the dialog is shown and neither callback fires.
     */
    override fun requestLocationService(success: () -> Unit, error: (BCUiError) -> Unit) {
        requestPermission(
            true,
            {
                if (locationService.isLocationServiceEnabled()) {
                    success()
                } else {
                    showLocationDisabledDialog()
                }
            },
            { error(BCUiLocationPermissionError) }
        )
    }

    private fun showLocationDisabledDialog() {
        messageRequests.raise(
            DialogRequest(
                BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getString(R.string.bcui_location_disabled_title),
                    message = String.format(
                        context.getString(R.string.bcui_location_disabled_message),
                        context.getApplicationName()
                    ),
                    actions = listOf(
                        context.getCancelButton(),
                        context.getSettingsButton {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
                                addCategory(Intent.CATEGORY_DEFAULT)
                                // Starting an activity from a Context that may not be an Activity
                                // requires FLAG_ACTIVITY_NEW_TASK. This assignment replaces any
                                // flags set before it.
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                            context.startActivity(intent)
                        }
                    )
                )
            )
        )
    }

    private fun requestPermission(
        askPermissionRationale: Boolean,
        success: () -> Unit,
        error: (BCUiError) -> Unit
    ) {
        // API 29 (Q) and above request fine location, while older versions request only coarse.
        // For example, on API 28 the request carries ACCESS_COARSE_LOCATION.
        val permission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Manifest.permission.ACCESS_FINE_LOCATION
        } else {
            Manifest.permission.ACCESS_COARSE_LOCATION
        }
        // The result arrives asynchronously through this callback, which maps each of the four
        // outcomes to success, error, or one of the two dialogs. Every error path passes
        // BCUiLocationPermissionError.
        this.permissionRequests.raise(
            PermissionRequest(arrayOf(permission), askPermissionRationale) { result ->
                when (result) {
                    PermissionRequest.PermissionResult.GRANTED -> {
                        success()
                    }

                    PermissionRequest.PermissionResult.DENIED -> {
                        error(BCUiLocationPermissionError)
                    }

                    PermissionRequest.PermissionResult.ASK_PERMISSION_RATIONALE -> {
                        // Passes the same callbacks along so that continuing from the rationale
                        // still reaches the original caller.
                        showPermissionRationale(success, error)
                    }

                    PermissionRequest.PermissionResult.PERMANENTLY_DENIED -> {
                        // In the permanently denied dialog, only Cancel reports an error. Choosing
                        // Settings calls neither callback, so the caller gets no result from this
                        // request.
                        showPermissionDeniedDialog(error)
                    }
                }
        })
    }

    private fun showPermissionRationale(
        success: () -> Unit,
        error: (BCUiError) -> Unit
    ) {
        messageRequests.raise(
            DialogRequest(
                BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = String.format(
                        context.getString(R.string.bcui_permission_location_title),
                        context.getApplicationName()
                    ),
                    message = String.format(
                        context.getString(R.string.bcui_permission_location_message),
                        context.getApplicationName()
                    ),
                    actions = listOf(
                        context.getCancelButton {
                            // Dismissing the rationale counts as a denial and ends the request
                            // with BCUiLocationPermissionError.
                            error(BCUiLocationPermissionError)
                        },
                        context.getContinueButton {
                            // Re-requests with askPermissionRationale set to false so the
                            // permission is asked directly, without showing this rationale again.
                            requestPermission(false, success, error)
                        }
                    )
                )
            )
        )
    }

    private fun showPermissionDeniedDialog(error: (BCUiError) -> Unit) {
        messageRequests.raise(
            DialogRequest(
                BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = context.getString(R.string.bcui_permission_location_denied_title),
                    message = String.format(
                        context.getString(R.string.bcui_permission_location_denied_message),
                        context.getApplicationName()
                    ),
                    actions = listOf(
                        context.getCancelButton {
                            error(BCUiLocationPermissionError)
                        },
                        context.getSettingsButton {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                addCategory(Intent.CATEGORY_DEFAULT)
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                // The package URI points the settings screen at this app's own
                                // details page, where the user can grant location permission
                                // manually.
                                data = Uri.parse("package:" + context.packageName)
                            }
                            context.startActivity(intent)
                        }
                    )
                )
            )
        )
    }
}
