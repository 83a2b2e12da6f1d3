/*
 * Supplies place autocomplete suggestions from the Places SDK to a two-line dropdown. Typing runs
 * the filter: performFiltering runs on a worker thread, sends the text to the Places client
 * restricted to India and blocks for the answer. publishResults then swaps in the new predictions
 * list on the UI thread and refreshes the view. getCount, getItem and getView all read the shared
 * predictions field, which stays null until the first non-empty result arrives.
 */
package app.support;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlacesAutocompleteAdapter extends ArrayAdapter implements Filterable {
    /**
     * Replaced as a whole on each non-empty result. An empty result leaves it unchanged, so the
     * previous suggestions stay in memory while the view is invalidated.
     */
    public ArrayList<AutocompletePrediction> predictions;
    private PlacesClient placesClient;


    public PlacesAutocompleteAdapter(Context context,PlacesClient placesClient) {
        // Uses the platform two-line item layout; the base adapter inflates or recycles the row,
        // and getView fills text1 and text2.
        super( context, android.R.layout.simple_expandable_list_item_2,android.R.id.text1);
        this.placesClient = placesClient;
    }

    @Override
    public int getCount() {
        // Null before any successful query, so zero rows are reported instead of dereferencing it.
        return predictions == null ? 0 : predictions.size();
    }

    @Override
    public Object getItem(int pos) {
        return predictions.get( pos );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = super.getView( position, convertView, parent );
        AutocompletePrediction item = predictions.get( position );
        TextView textView1 = (TextView) row.findViewById( android.R.id.text1 );
        TextView textView2 = (TextView) row.findViewById( android.R.id.text2 );

        if (item != null){
            // A null style argument returns the plain text with no spans applied.
            textView1.setText( item.getPrimaryText( null ) );
            textView2.setText( item.getSecondaryText( null ) );
        }

        return row;
    }

    /**
     * Blocks the calling thread until the request completes, so it must run off the main thread,
     * as it does inside performFiltering. Returns null on failure, timeout or interruption.
     */
    private ArrayList<AutocompletePrediction> findPredictions( CharSequence constraint) {

// Define a bounding rectangle for India, the country the query is limited to.
        LatLng bottomLeftIndia = new LatLng(6.4627, 68.1097);
        LatLng topRightIndia = new LatLng(35.5133, 97.3954);
        RectangularBounds boundsIndia = RectangularBounds.newInstance(bottomLeftIndia,
                topRightIndia);

        // The country restriction limits results to India, while the bounds only bias ranking
        // within it. A new session token is created for every query, so each keystroke counts as
        // its own session.
        FindAutocompletePredictionsRequest.Builder requestBuilder = FindAutocompletePredictionsRequest.builder()
                .setQuery(constraint.toString())
                .setCountry("IN")
                .setLocationBias(boundsIndia)
                .setSessionToken(AutocompleteSessionToken.newInstance());


        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(requestBuilder.build());

        // wait for the request to finish, at most 60 seconds
        try {
            // Exceptions are only logged. The success check below decides the outcome, so a
            // timed-out or failed task falls through to null.
            Tasks.await( task, 60, TimeUnit.SECONDS );
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        if (task.isSuccessful() && task.getResult() != null) {
            return  (ArrayList) task.getResult().getAutocompletePredictions();
        }

        return  null;
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Sets the text placed in the field when a suggestion is picked: the full place
                // text rather than the object's toString.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString( resultValue );
                }
            }


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList queryResult = new ArrayList();
                // A null constraint skips the network call and leaves an empty list with count
                // zero.
                if (constraint != null) {
                    queryResult = findPredictions( constraint );
                }
                filterResults.values = queryResult;

                // findPredictions can return null, so the count falls back to zero and
                // publishResults takes its invalidate branch.
                if (queryResult != null) {
                    filterResults.count = queryResult.size();
                } else {
                    filterResults.count = 0;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results the old list is kept and the view is only invalidated; with
                // results the list is replaced before notifying.
                if (results != null && results.count > 0) {
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }


}
