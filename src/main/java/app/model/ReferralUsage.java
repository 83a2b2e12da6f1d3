package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	activeReferral - Field to hold active referral count
 * 	referralCodeUsed - Field to hold referral code used count
 */

public class ReferralUsage {

    @Expose
    @SerializedName("active_referral")
    public Integer activeReferral;
    /**
     * The wire key is referral_codeused, with no underscore before used; a rename must keep it.
     */
    @Expose
    @SerializedName("referral_codeused")
    public Integer referralCodeUsed;


}
