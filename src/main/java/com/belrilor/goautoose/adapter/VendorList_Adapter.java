/*
 * Carries one workshop through Intent extras by serialization; avgRating and distance are boxed
 * and so may be null, while the coordinates stay as text.
 */
package com.belrilor.goautoose.adapter;

import java.io.Serializable;

/**
 * One partner workshop as listed by /get_vendorslist, handed between screens as an extra.
 * distance is the distance in km from the booking address.
 */
public class VendorList_Adapter implements Serializable {
    public String vendorId;
    public String vendorName;
    public String phone;
    public String companyName;
    public String city;
    public String address;
    public String profilePic;
    public String latitude;
    public String longitude;
    public String firebaseToken;
    public Float avgRating;
    public Double distance;
}
