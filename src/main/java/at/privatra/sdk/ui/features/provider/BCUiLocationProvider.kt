package at.privatra.sdk.ui.features.provider

import android.location.Location

import at.privatra.sdk.ui.business.models.BCUiError

import java.io.Serializable

/**
 * forceLocationRequest defaults to true. Implementations cannot change that default, since Kotlin
 * overrides inherit the default values of the base declaration.
 */
interface BCUiLocationProvider : Serializable {
    /**
     * Perform a location request
     *
     * Requires location permission
     * Requires location services to be enabled
     */
    fun getLocation(
        success: (location: Location) -> Unit,
        error: (error: BCUiError) -> Unit,
        forceLocationRequest: Boolean = true
    )

    /**
     * Request location permission
     */
    fun requestLocationPermission(success: (() -> Unit), error: ((BCUiError) -> Unit))
    /**
     * Request location services to be enabled
     */
    fun requestLocationService(success: (() -> Unit), error: ((BCUiError) -> Unit))
}
