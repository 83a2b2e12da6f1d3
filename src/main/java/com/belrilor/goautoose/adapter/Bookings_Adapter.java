/*
 * Carries one booking through Intent extras by Java serialization, with every value, prices,
 * rating and OTPs included, held as a String exactly as received.
 */
package com.belrilor.goautoose.adapter;

import java.io.Serializable;

/**
 * One booking as listed by /getbookings, handed between screens as an extra.
 */
public class Bookings_Adapter implements Serializable {
    public String bookingId;
    public String vendorId;
    public String vendorName;
    public String vendorPhone;
    public String vendorProfilePic;
    public String vendorFirebaseToken;
    public String userAddress;
    public String bookingService;
    public String bookingServicePrice;
    public String bookingTimeSlot;
    public String bookingDate;
    public String bookingStatus;
    public String addonServices;
    public String allAddonServicesPrices;
    public String addonServicesPrice;
    public String totalPrice;
    public String serviceAtKm;
    public String empAddonServices;
    public String serviceRating;
    public String serviceAt;
    public String pickupOtp;
    public String vehiclePickupTime;
    public String vehicleDeliveryTime;
    public String addonServicesUserConfirmation;
    public String jobStatus;
    public String vehicleDetail;
    public String dropOtp;

    /**
     * These getters return the same values as the public fields, so callers can use either.
     */
    public String getVendorId() {
        return vendorId;
    }

    public String getVendorFirebaseToken() {
        return vendorFirebaseToken;
    }
}
