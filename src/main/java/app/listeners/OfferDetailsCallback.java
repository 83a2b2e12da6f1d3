/*
 * Retrofit callback for the offers request. It hides the progress bar, then either builds the
 * offers list or shows a toast. A null body shows the generic error message, a status other than
 * 200 shows the server's message, and an empty list shows a no-offers notice. A failed call also
 * ends in the generic error toast.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.OffersResponse;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.activities.Offer_Details;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class OfferDetailsCallback implements Callback<OffersResponse>
{
    private final Offer_Details details;

    public OfferDetailsCallback(Offer_Details details) { this.details = details; }

    @Override
    public void onResponse(Call<OffersResponse> call, Response<OffersResponse> response)
    {
        details.progressBar.setVisibility(View.GONE);
        // offers is reset before the body is checked. On every response path the activity
        // therefore holds either an empty list or the new one, never the previous one.
        details.offers = new ArrayList<>();
        if (response.body() != null)
        {
            final OffersResponse offersResponse = response.body();
            // status is compared with equals, so a null status throws NullPointerException here.
            if (offersResponse.status.equals(200))
            {
                details.offers = (ArrayList)response.body().response;
                if (details.offers.size() != 0)
                {
                    // The adapter receives this callback as well as the activity and the list.
                    details.adapter = details.new OffersAdapter(details, details.offers, this);
                    details.offersList.setLayoutManager(new LinearLayoutManager(details));
                    details.offersList.setItemAnimator(new DefaultItemAnimator());
                    details.offersList.setHasFixedSize(true);
                    // The recycler is set up only when there are offers. Otherwise it keeps
                    // whatever adapter it had.
                    details.offersList.setAdapter(details.adapter);
                } else
                    Toast.makeText(details, "No offers found", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(details, response.body().message, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(details, details.getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<OffersResponse> call, Throwable t)
    {
        details.progressBar.setVisibility(View.GONE);
        Toast.makeText(details, details.getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
    }

}
