/*
 * Each time the map camera stops moving, reverse geocodes the map centre into at most one address
 * and applies the result to the address screen. On success it stores the city, pincode and both
 * coordinates as text. It then shows the geocoded address line, or the name of a previously
 * selected place when the centre is still near that place.
 */
package app.listeners;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import app.util.AppUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.belrilor.goautoose.activities.User_Address;

import java.io.IOException;
import java.util.List;

public class UserAddressCallback implements GoogleMap.OnCameraIdleListener
{
    private final User_Address address;

    public UserAddressCallback(User_Address address)
        { this.address = address; }

    @Override
    public void onCameraIdle()
    {
        // The target is read before the background work starts, so later camera moves do not
        // change the coordinates used in this lookup.
        final LatLng loc = this.address.googleMap.getCameraPosition().target;
        final Geocoder geocoder = new Geocoder(address);
        // The lookup runs off the main thread and its result is shown on the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // getFromLocation blocks until the lookup finishes and asks for at most one
                    // result. An IOException is only printed, and nothing on screen changes.
                    List<Address> addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 1);
                    address.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result does nothing, leaving the previous text and
                            // fields in place.
                            if (addresses != null && addresses.size() > 0)
                            {
                                final String strAdd = addresses.get(0).getAddressLine(0);
                                final String country = addresses.get(0).getCountryName();
                                // A result needs a non-empty address line and a non-empty country
                                // name. Otherwise a toast appears and no field changes.
                                if (strAdd != null && country != null && !strAdd.isEmpty() && !country.isEmpty())
                                {
                                    // These fields are set before the distance test, so they
                                    // follow the camera even when the selected place name stays on
                                    // screen.
                                    address.city = addresses.get(0).getSubAdminArea();
                                    address.pincode = addresses.get(0).getPostalCode();
                                    address.latitudeText = String.valueOf(loc.latitude);
                                    address.longitudeText = String.valueOf(loc.longitude);
                                    if (address.selectedLatLng != null) {
                                        // For example, a distanceInKm of 0.4 keeps the selected
                                        // place name and 1.2 shows the geocoded line. Exactly 0.6
                                        // still keeps the name.
                                        Double distance = AppUtils.distanceInKm(address.selectedLatLng, loc);
                                        String dist = String.valueOf(distance);
                                        // Keep the chosen place name while the map stays close to it
                                        if (distance <= 0.6)
                                        {
                                            address.mapAddressText.setText(address.selectedPlaceName);
                                            return;
                                        }
                                        address.mapAddressText.setText(strAdd);
                                    } else {
                                        address.mapAddressText.setText(strAdd);
                                    }
                                } else
                                    Toast.makeText(address, "Could not get address at this time try later", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                } catch (IOException e) { e.printStackTrace(); }
            }
        });
    }

}
