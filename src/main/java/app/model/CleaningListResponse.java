package app.model;

import com.belrilor.goautoose.adapter.Carwashy_CleaningData;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	status - Response received status
 * 	message - Response received message
 * 	response - Response received list
 */

public class CleaningListResponse {

    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * Each entry deserializes into the adapter package's data type; the field stays null when the
     * reply omits the response key.
     */
    @Expose
    @SerializedName("response")
    public List<Carwashy_CleaningData> response = null;


}
