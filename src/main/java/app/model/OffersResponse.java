package app.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	status - Response from server - status code
 * 	message - Response-message from server for success or failure state
 * 	response - Response data with offers and corresponding messages
 */

public class OffersResponse {

    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * Null when the reply omits the response key; an empty array gives an empty list instead.
     */
    @Expose
    @SerializedName("response")
    public List<Offer> response = null;


}
