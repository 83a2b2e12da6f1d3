/*
 * Handles the reply to the account screen's subscription counts request. If the fragment is still
 * attached and the status is 200, it copies the first entry's three counts into the fragment's
 * public string fields and sets the subscription and referral-status row texts. It shows the share
 * row only when the payments count is not "0", and asks the fragment to load referral details when
 * the referral count is not "0". Any other outcome shows a toast, and the progress bar is hidden
 * after every reply that arrives while the fragment is attached.
 */
package app.fragments;

import android.view.View;
import android.widget.Toast;

import com.belrilor.goautoose.R;

import app.model.CountsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Response actions for the account screen subscription counts
 */
public class SubscriptionCallback implements Callback<CountsResponse> {

    /**
     * Held for the lifetime of the call; every update goes through this fragment's public fields.
     */
    public final AccountFragment fragment;

    public SubscriptionCallback(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<CountsResponse> call, Response<CountsResponse> response) {
        // Returning before touching any views also leaves the progress bar alone, since the screen
        // is no longer shown.
        if (!fragment.isAdded()) return; // the user has left the account screen
        if (response.body() != null) {
            if (response.body().status.equals(200)) {
                // String.valueOf turns each Integer into text such as "3", and a null count into
                // "null".
                fragment.subscriptionCount = String.valueOf(response.body().response.get(0).subscriptionCount);
                fragment.referralCount = String.valueOf(response.body().response.get(0).referralCount);
                fragment.paymentsCount = String.valueOf(response.body().response.get(0).paymentsCount);

                // For example, a count of 2 gives the subscriptions label followed by " : 2 Car".
                fragment.subscriptionText.setText(fragment.getResources().getString(R.string.subscriptions) + " : "
                        + fragment.subscriptionCount + " Car");
                if (fragment.paymentsCount.equals("0")) {
                    fragment.referralCountText.setText(fragment.getResources().getString(R.string.referral_status)
                            + " : Inactive");
                } else {
                    fragment.referralCountText.setText(fragment.getResources().getString(R.string.referral_status)
                            + " : Active");
                }

                // The empty first branch means zero referrals skip the extra request.
                if (fragment.referralCount.equalsIgnoreCase("0")) {
                } else {
                    fragment.loadReferralCounts();
                }

                if (fragment.paymentsCount.equalsIgnoreCase("0")) {
                    fragment.carwashyReferEarnText.setVisibility(View.GONE);
                } else {
                    fragment.carwashyReferEarnText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(fragment.getActivity(), response.body().message, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.err_msg), Toast.LENGTH_LONG).show();
        }

        // Runs for success, non-200 status and empty body alike.
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<CountsResponse> call, Throwable t) {
        if (!fragment.isAdded()) return;
        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.err_msg), Toast.LENGTH_LONG).show();
        fragment.progressBar.setVisibility(View.GONE);
    }

}
