/*
 * Retrofit callback that fills the subscription list screen. A body with status 200 binds its list
 * to the recycler through a new adapter. A body with another status shows the server's message,
 * and a missing body or a failed call shows the generic error message.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.model.SubscriptionListResponse;

import com.belrilor.goautoose.R;
import com.belrilor.goautoose.activities.CarWashy_SubscriptionList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

public class SubscriptionListCallback implements Callback<SubscriptionListResponse>
{
    private final CarWashy_SubscriptionList activity;

    public SubscriptionListCallback(CarWashy_SubscriptionList activity) { this.activity = activity; }

    @Override
    public void onResponse(Call<SubscriptionListResponse> call, Response<SubscriptionListResponse> response)
    {
        if (null != response.body())
        {
            final SubscriptionListResponse listResponse = response.body();
            // A null status throws NullPointerException here, before the progress bar is hidden.
            if (listResponse.status.equals(200))
            {
                // Each branch hides the progress bar itself, so every completed response and every
                // failure removes it.
                activity.progressBar.setVisibility(View.GONE);
                // The raw cast assumes the response list is an ArrayList. Any other list type throws
                // ClassCastException.
                activity.subscriptions = (ArrayList)response.body().response;
                // The adapter is built on activity.context rather than the activity. The list is
                // bound even when it is empty, so no empty-list notice appears.
                activity.adapter = activity.new SubscriptionListAdapter(activity.context, activity.subscriptions);
                activity.subscriptionRecycler.setLayoutManager(new LinearLayoutManager(activity.context));
                activity.subscriptionRecycler.setItemAnimator( new DefaultItemAnimator());
                // setHasFixedSize tells the recycler that adapter changes do not alter its own
                // size, so it can skip a full layout pass when items change.
                activity.subscriptionRecycler.setHasFixedSize(true);
                activity.subscriptionRecycler.setAdapter(activity.adapter);
            } else {
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, response.body().message, Toast.LENGTH_SHORT).show();
            }
        } else {
            activity.progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, activity.getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Call<SubscriptionListResponse> call, Throwable t)
    {
        activity.progressBar.setVisibility(View.GONE);
        Toast.makeText(activity, activity.getResources().getString(R.string.err_msg), Toast.LENGTH_SHORT).show();
    }

}
