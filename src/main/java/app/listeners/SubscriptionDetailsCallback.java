/*
 * Retrofit callback for the add-on plans request on the subscription details screen. It hides the
 * progress bar first. When the body has status 200 and a non-empty plan list, it reveals the
 * bottom layout, the plan list and the payment button, then binds a new add-on adapter. An empty
 * list hides the plan list. A null body, any other status, or a failed call only hides the
 * progress bar.
 */
package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.LazerPlan;
import app.model.LazerPlanResponse;

import com.belrilor.goautoose.activities.CarWashy_SubscriptionDetails;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SubscriptionDetailsCallback implements Callback<LazerPlanResponse>
{
    private final CarWashy_SubscriptionDetails details;

    public SubscriptionDetailsCallback(CarWashy_SubscriptionDetails details) {this.details = details;}

    @Override
    public void onResponse(Call<LazerPlanResponse> call, Response<LazerPlanResponse> response) {
        details.progressBar.setVisibility(View.GONE);
        // addOnServices is replaced with an empty list before the body is checked, so on every
        // response path the old plans are dropped.
        details.addOnServices = new ArrayList<>();
        if (null != response.body())
        {
            final LazerPlanResponse servicesResp = response.body();
            // status is compared with equals, so a null status throws NullPointerException.
            if (servicesResp.status.equals(200))
            {
                details.addOnServices = (ArrayList<LazerPlan>)response.body().response;
                if (details.addOnServices.size() != 0)
                {
                    details.bottomLayout.setVisibility(View.VISIBLE);
                    details.lazerRecycler.setVisibility(View.VISIBLE);
                    details.paymentButton.setVisibility(View.VISIBLE);
                    // offerCountSP is made visible only when activeReferralCount is not "0" and
                    // the subscription status is Active, ignoring case. Otherwise its visibility
                    // is left as it was.
                    if(!details.activeReferralCount.equals("0")) {
                        if (details.subscriptiondetails.subscriptionStatus.equalsIgnoreCase("Active")) {
                            details.offerCountSP.setVisibility(View.VISIBLE);
                        }
                    }
                    // A new adapter is built on each successful response, replacing any earlier
                    // one on the recycler.
                    details.addOnAdapter = details.new AddOnServiceAdapter(details, details.addOnServices);
                    details.lazerRecycler.setLayoutManager(new LinearLayoutManager(details, LinearLayoutManager.VERTICAL, false));
                    details.lazerRecycler.setItemAnimator( new DefaultItemAnimator());
                    details.lazerRecycler.setHasFixedSize(true);
                    details.lazerRecycler.setAdapter(details.addOnAdapter);
                } else { details.lazerRecycler.setVisibility(View.GONE); }
            }
        }
    }

    @Override
    public void onFailure(Call<LazerPlanResponse> call, Throwable t)
        { details.progressBar.setVisibility(View.GONE); }

}
