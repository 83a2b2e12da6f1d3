package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	subscriptionCount - Field to set subscription's inner details subscription count
 * 	referralCount - Field to set subscription's inner details referral count
 * 	paymentsCount - Field to set subscription's inner details payments count
 */

public class SubscriptionCounts {

    /**
     * Boxed Integers stay null when a key is absent; String.valueOf then gives the text "null",
     * not "0".
     */
    @Expose
    @SerializedName("subscription_count")
    public Integer subscriptionCount;
    @Expose
    @SerializedName("referral_count")
    public Integer referralCount;
    @Expose
    @SerializedName("payments_count")
    public Integer paymentsCount;


}
