/*
 * Gson model for one subscription entry. Each field is read from the JSON key in its
 * @SerializedName. It is Serializable so it can be stored with Java serialization.
 */
package com.belrilor.goautoose.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Subscription_DataSetResponse implements Serializable {
    @SerializedName("subscription_id")
    @Expose
    public Integer subscriptionId;

    @SerializedName("subscription_status")
    @Expose
    public String subscriptionStatus;

    @SerializedName("customer_id")
    @Expose
    public Integer customerId;

    /**
     * The key "refer_byid" maps to this field, and it stays null when the key is missing.
     */
    @SerializedName("refer_byid")
    @Expose
    public Integer referById;

    @SerializedName("vehicle_type")
    @Expose
    public String vehicleType;

    @SerializedName("vehicle_number")
    @Expose
    public String vehicleNumber;

    @SerializedName("vehicle_model")
    @Expose
    public String vehicleModel;

    /**
     * Because the amount is an Integer, a fractional JSON value such as 12.5 makes Gson throw
     * instead of rounding.
     */
    @SerializedName("subscription_amount")
    @Expose
    public Integer subscriptionAmount;

    /**
     * The start and end dates stay unparsed strings.
     */
    @SerializedName("subscription_startdate")
    @Expose
    public String subscriptionStartDate;

    @SerializedName("subscription_enddate")
    @Expose
    public String subscriptionEndDate;

    @SerializedName("subscription_period")
    @Expose
    public Integer subscriptionPeriod;

    @SerializedName("payment_status")
    @Expose
    public String paymentStatus;


}
