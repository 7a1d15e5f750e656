/*
 * Answers a one-shot location query by routing every outcome through a publish relay that
 * getLocation listens to. getLocation subscribes first, then asks the fused provider for its
 * cached location; if that is null, high-accuracy updates start, and their callback pushes one fix
 * or a null and then stops. A missing precondition pushes null instead. The first relay value
 * resumes the coroutine.
 */
package at.privatra.sdk.ui.presentation.viewservices.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.presentation.extensions.isGooglePlayServicesAvailable
import at.privatra.sdk.ui.utils.rx.Nullable
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class LocationServiceImpl(private val context: Context) : LocationService, LifecycleObserver {

    @JvmField
    internal val locationCallback = object : LocationCallback() {
        // Forwards only the batch's last location, which may be null, and unregisters this
        // callback, so one request yields one fix.
        override fun onLocationResult(locationResult: LocationResult?) {
            Timber.i("Location found: ${locationResult?.lastLocation}")
            lastLocation.accept(Nullable(locationResult?.lastLocation))
            fusedLocationClient?.removeLocationUpdates(this)
        }

        // When no location is available, updates stop and null is pushed, so a waiting getLocation
        // resumes now rather than at the timeout.
        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            if (!locationAvailability.isLocationAvailable) {
                fusedLocationClient?.removeLocationUpdates(this)
                lastLocation.accept(Nullable(null))
            } else {
                super.onLocationAvailability(locationAvailability)
            }
        }
    }

    @JvmField
    internal val locationRequest: LocationRequest = LocationRequest().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        interval = 5000
        fastestInterval = 2000
    }

    @JvmField
    internal var lastLocation: PublishRelay<Nullable<Location>> = PublishRelay.create()

    /**
     * Null when Play services are missing; every use is a safe call, so those calls then do
     * nothing.
     */
    @JvmField
    internal var fusedLocationClient: FusedLocationProviderClient? = null

    init {
        if (context.isGooglePlayServicesAvailable()) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        } else {
            lastLocation.accept(Nullable(null))
        }
    }

    /**
     * Subscribing before any request starts lets the value pushed below, even a synchronous null,
     * reach the consumer; take(1) resumes the continuation once and then ends the subscription.
     */
    override suspend fun getLocation(): Location? = suspendCoroutine {
        // Resumes with null if no location is emitted within 7 seconds
        lastLocation.timeout(7, TimeUnit.SECONDS, Observable.create(ContinuationEmitter(it))).take(1)
                .subscribe(ContinuationConsumer(it))
        if (context.isGooglePlayServicesAvailable() && isLocationServiceEnabled() && ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            fusedLocationClient?.lastLocation?.addOnSuccessListener(locationSuccessListener())
        } else {
            lastLocation.accept(Nullable(null))
        }
    }

    /**
     * True only when both GPS and network providers are on; one provider alone yields false.
     */
    override fun isLocationServiceEnabled(): Boolean {
        val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled && networkEnabled
    }

    private fun locationSuccessListener() = OnSuccessListener<Location> {
        if (it != null) {
            Timber.i("Location found: $it")
            lastLocation.accept(Nullable(it))
        } else {
            fusedLocationClient?.requestLocationUpdates(locationRequest, locationCallback, null)
        }
    }

    /**
     * Serves as the timeout fallback: it emits nothing and resumes the continuation with null as
     * soon as timeout subscribes to it.
     */
    private class ContinuationEmitter(private val continuation: Continuation<Location?>) :
            ObservableOnSubscribe<Nullable<Location>> {

        override fun subscribe(emitter: ObservableEmitter<Nullable<Location>>) {
            continuation.resume(null)
        }
    }

    /**
     * Resumes with the wrapped location, or null when the wrapper or its value is null.
     */
    private class ContinuationConsumer(private val continuation: Continuation<Location?>) :
            Consumer<Nullable<Location>> {

        override fun accept(nullableLocation: Nullable<Location>?) {
            continuation.resume(nullableLocation?.value)
        }
    }
}
