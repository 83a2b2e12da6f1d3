// Stand-in for Google Maps' CameraPosition: where the map camera looks (target). Zoom, tilt and
// bearing are given too, but nothing reads them here, so they are not kept.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
    }
}
