// Stand-in for the Places SDK's RectangularBounds: a south-west/north-east box used as a
// LocationBias (ignored by the stand-in's place list, so the corners are not kept).
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds implements LocationBias {
    private RectangularBounds() {
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds();
    }
}
