// Stand-in for Google Play services' LocationServices: the location API, the fused location
// provider and the settings check. Fixes come from Android's LocationManager (GPS and network
// providers), so a location set on the device reaches the app; the settings check answers
// SUCCESS when the GPS provider is on, else RESOLUTION_REQUIRED with the system's location
// settings screen as the resolution.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public static final Api<?> API = new Api<Void>();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location best = null;
            for (String provider : PROVIDERS) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for, or no such, provider
                }
            }
            // Without location permission every provider is skipped and null is returned; Play
            // services' getLastLocation throws a SecurityException instead.
            return best;
        }

        // Each fix of the GPS and network providers is handed on (on the main looper) while the
        // client stays connected.
        @Override
        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            final LocationManager manager = locationManager(client);
            android.location.LocationListener relay = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (client.isConnected()) {
                        listener.onLocationChanged(location);
                    } else {
                        manager.removeUpdates(this);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : PROVIDERS) {
                try {
                    manager.requestLocationUpdates(provider, 0L, 0f, relay, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission for, or no such, provider
                }
            }
            // Success is answered even when no provider could be registered; Play services' call
            // throws a SecurityException when location permission is missing.
            return answer(new Status(LocationSettingsStatusCodes.SUCCESS));
        }
    };

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            boolean gpsOn;
            try {
                // The LocationSettingsRequest is never read, so only the GPS provider decides;
                // Play services checks the settings that the requests inside it need.
                gpsOn = locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (IllegalArgumentException e) {
                gpsOn = false;
            }
            Status status;
            if (gpsOn) {
                status = new Status(LocationSettingsStatusCodes.SUCCESS);
            } else {
                // Play services resolves with its own dialog that turns location on; here the
                // system location settings screen opens instead.
                PendingIntent settings = PendingIntent.getActivity(client.getContext(), 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings);
            }
            return answer(new LocationSettingsResult(status));
        }
    };

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // A PendingResult that already holds its answer; the callback runs on the main looper.
    private static <R extends Result> PendingResult<R> answer(final R result) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(final ResultCallback<? super R> callback) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
            }
        };
    }
}
