/*
 * Handles a last-known-location lookup for LocationServiceImpl by publishing a found location to
 * its lastLocation, or otherwise requesting fresh location updates.
 */
package at.privatra.sdk.ui.presentation.viewservices.location;

import android.location.Location;
import android.os.Looper;

import at.privatra.sdk.ui.utils.rx.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;

import timber.log.Timber;

final class LocationSuccessListener<TResult> implements OnSuccessListener<Location> {
    final LocationServiceImpl service;

    LocationSuccessListener(LocationServiceImpl locationServiceImpl) {
        this.service = locationServiceImpl;
    }

    @Override
    public void onSuccess(Location location) {
        if (location != null) {
            Timber.i("Location set: " + location, new Object[0]);
            // Returning here means a found location never triggers the update request below.
            this.service.lastLocation.accept(new Nullable<>(location));
            return;
        }
        // No last known location: request fresh updates instead
        FusedLocationProviderClient availableLocationClient = this.service.fusedLocationClient;
        // With a null client nothing is requested and lastLocation stays unchanged; updates
        // otherwise reach locationCallback on the current thread's looper.
        if (availableLocationClient != null) {
            availableLocationClient.requestLocationUpdates(this.service.locationRequest, this.service.locationCallback, Looper.myLooper());
        }
    }
}
