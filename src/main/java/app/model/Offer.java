package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Props:
 * 	offersTitle - Title for the offer title
 * 	offerMessage - Message describing the purpose of the offer
 * 	offerCode - Offer code to be used by user
 * 	action - Offer action details for activity actions
 */

public class Offer {

    @Expose
    @SerializedName("offers_title")
    public String offersTitle;
    @Expose
    @SerializedName("offer_message")
    public String offerMessage;
    @Expose
    @SerializedName("offer_code")
    public String offerCode;
    /**
     * A number, not text; nothing here maps its values to actions, and it stays null when omitted.
     */
    @Expose
    @SerializedName("action")
    public Integer action;


}
