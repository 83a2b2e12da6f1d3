// Stand-in for the Places SDK's Places: initialize/createClient. The client answers from a
// small list of places kept in stubs/places.json (classpath resource places.json): a place is
// predicted when every word of the typed text is found in its name or address (case ignored),
// at most five, in list order; fetchPlace finds a place by its id. Tasks complete at once.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static final int MAX_PREDICTIONS = 5;
    private static boolean initialized;
    private static Entry[] entries;

    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new Client();
    }

    // One line of places.json.
    private static final class Entry {
        String id;
        String name;
        String address;
        double lat;
        double lng;
    }

    private static synchronized Entry[] entries() {
        if (entries == null) {
            try (InputStream in = Places.class.getClassLoader().getResourceAsStream("places.json")) {
                entries = in == null ? new Entry[0]
                        : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Entry[].class);
            } catch (java.io.IOException e) {
                entries = new Entry[0];
            }
        }
        return entries;
    }

    private static final class Client implements PlacesClient {
        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT).trim();
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Entry entry : entries()) {
                if (query.isEmpty() || predictions.size() == MAX_PREDICTIONS) {
                    break;
                }
                String text = (entry.name + " " + entry.address).toLowerCase(Locale.ROOT);
                boolean matches = true;
                for (String word : query.split("[\\s,]+")) {
                    matches &= text.contains(word);
                }
                if (matches) {
                    predictions.add(new AutocompletePrediction(entry.id, entry.name, entry.address));
                }
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            List<Place.Field> fields = request.getPlaceFields();
            for (Entry entry : entries()) {
                if (entry.id.equals(request.getPlaceId())) {
                    Place place = new Place(
                            fields.contains(Place.Field.NAME) ? entry.name : null,
                            fields.contains(Place.Field.ADDRESS) ? entry.address : null,
                            fields.contains(Place.Field.LAT_LNG) ? new LatLng(entry.lat, entry.lng) : null);
                    return Tasks.forResult(FetchPlaceResponse.newInstance(place));
                }
            }
            // A plain Exception here, unlike the Places SDK, which fails with an ApiException
            // whose status carries the code.
            return Tasks.forException(new Exception("NOT_FOUND: no place with id " + request.getPlaceId()));
        }
    }
}
