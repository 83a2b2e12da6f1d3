// Stand-in for the Places SDK's LocationBias: an area results are biased toward (ignored by the
// stand-in's place list).
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
