package app.listeners;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.OffersResponse;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.activities.Offer_Details;

import j.y;

import java.util.ArrayList;

public class OfferDetailsCallback implements j.d_2<OffersResponse>
{
    private final Offer_Details details;

    public OfferDetailsCallback(Offer_Details details) { this.details = details; }

    @Override
    public void a(j.b_2<OffersResponse> call, y<OffersResponse> response)
    {
        // The progress bar is hidden and the list reset before parsing, so every non-success
        // branch leaves an empty offer list.
        details.progressBar.setVisibility(View.GONE);
        details.offers = new ArrayList<>();
        if (response.b != null)
        {
            final OffersResponse offersResponse = response.b;
            // A non-200 status shows the server's message. A null body shows the generic err_msg.
            if (offersResponse.status.equals(200))
            {
                details.offers = (ArrayList)response.b.data;
                // An empty list from a 200 response shows a fixed toast and builds no adapter.
                if (details.offers.size() != 0)
                {
                    details.adapter = details.new OfferAdapter(details, details.offers);
                    details.offersList.setLayoutManager(new LinearLayoutManager(details));
                    details.offersList.setItemAnimator(new b.t.d.c_2());
                    details.offersList.setHasFixedSize(true);
                    details.offersList.setAdapter(details.adapter);
                } else
                    Toast.makeText(details, "No offers found", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(details, response.b.message, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(details, details.getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failed call hides the progress bar and shows the generic err_msg.
     */
    @Override
    public void a(j.b_2<OffersResponse> call, Throwable t)
    {
        details.progressBar.setVisibility(View.GONE);
        Toast.makeText(details, details.getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
    }

}
