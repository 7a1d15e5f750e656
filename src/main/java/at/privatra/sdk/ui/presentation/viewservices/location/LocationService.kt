package at.privatra.sdk.ui.presentation.viewservices.location

import android.location.Location

/**
 * Service that returns the location of the device
 *
 */
interface LocationService {

    /**
     * Runs a single operation of the device location and returns the result
     *
     * @return The found location or null if unavailable
     */
    suspend fun getLocation(): Location?

    /**
     * Checks if the location service is enabled i.e. both the GPS and the network providers are turned on.
     */
    fun isLocationServiceEnabled(): Boolean
}
