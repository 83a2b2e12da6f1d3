package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	status - Response received status
 * 	message - Response received message
 */

public class StatusResponse {

    /**
     * Reply shape with status and message only, no response payload.
     */
    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("message")
    public String message;


}
