/*
 * Gson model for one cleaning record. Each public field is filled from the JSON key named in its
 * @SerializedName. @Expose keeps the field when Gson is built to honour that annotation.
 * Implementing Serializable lets an instance be written with Java serialization, for example into
 * a Bundle.
 */
package com.belrilor.goautoose.adapter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Carwashy_CleaningData implements Serializable {
    /**
     * This is an Integer rather than an int, so it stays null when the key is absent or null in
     * the JSON.
     */
    @SerializedName("cleaner_id")
    @Expose
    public Integer cleanerId;

    @SerializedName("cleaner_name")
    @Expose
    public String cleanerName;
    @SerializedName("car_no")
    @Expose
    public String carNo;

    @SerializedName("left_side")
    @Expose
    public String leftSide;

    @SerializedName("right_side")
    @Expose
    public String rightSide;

    @SerializedName("back_left")
    @Expose
    public String backLeft;

    @SerializedName("back_right")
    @Expose
    public String backRight;

    @SerializedName("text_message")
    @Expose
    public String textMessage;

    /**
     * The date and time are kept as the raw strings sent, and nothing here parses them.
     */
    @SerializedName("date_service")
    @Expose
    public String dateService;

    @SerializedName("service_type")
    @Expose
    public String serviceType;

    @SerializedName("interior_service")
    @Expose
    public String interiorService;

    @SerializedName("exterior_service")
    @Expose
    public String exteriorService;

    /**
     * The JSON key spelling differs from the field name, and only this exact key is read.
     */
    @SerializedName("nointerior_servicereason")
    @Expose
    public String noInteriorServiceReason;

    @SerializedName("service_time")
    @Expose
    public String serviceTime;

    /**
     * Each image field is one String, so Gson throws a JsonSyntaxException if the JSON holds an
     * array here.
     */
    @SerializedName("servicebefore_images")
    @Expose
    public String serviceBeforeImages;

    @SerializedName("serviceafter_images")
    @Expose
    public String serviceAfterImages;

    @SerializedName("service_status")
    @Expose
    public String serviceStatus;
}
