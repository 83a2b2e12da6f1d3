// Stand-in for Google Play services' Api: names an API a GoogleApiClient is built with
// (LocationServices.API); the stand-in client needs nothing from it.
package com.google.android.gms.common.api;

public final class Api<O> {
}
