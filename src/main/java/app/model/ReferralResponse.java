package app.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	status - Response received status
 * 	message - Response received message
 * 	response - Response received list
 */

public class ReferralResponse {

    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * loadReferralCounts reads only element 0 of this list for the active and used counts.
     */
    @Expose
    @SerializedName("response")
    public List<ReferralUsage> response = null;


}
