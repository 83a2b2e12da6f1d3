package app.model;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	status - Status code for response
 * 	response - Response data containing lazer details
 */

public class LazerPlanResponse {

    /**
     * This reply maps no message field; only status and the plan list are read.
     */
    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("response")
    public List<LazerPlan> response = null;


}
