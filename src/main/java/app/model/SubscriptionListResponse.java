package app.model;

import com.belrilor.goautoose.adapter.Subscription_DataSetResponse;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	status - Response from server - status code
 * 	message - Response-message from server for success or failure state
 * 	response - Response data with subscription information
 */

public class SubscriptionListResponse {

    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * Entries deserialize into the adapter package's data set type; the field stays null when the
     * reply omits the response key.
     */
    @Expose
    @SerializedName("response")
    public List<Subscription_DataSetResponse> response = null;


}
