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

public class CountsResponse {

    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * Stays null when the reply omits the response key; callers read only element 0 for the
     * counts.
     */
    @Expose
    @SerializedName("response")
    public List<SubscriptionCounts> response = null;


}
