/*
 * Holds one saved address as public String fields, coordinates and pincode included, so every
 * value passes through as text with no parsing or checks.
 */
package app.model;

/**
 * Props:
 * 	addressId - Saved address id (address_id)
 * 	addressType - Address type label (address_type)
 * 	userAddress - Full address text (user_address)
 * 	addressLatitude - Latitude of the address (address_latitude)
 * 	addressLongitude - Longitude of the address (address_longitude)
 * 	userCity - City of the address (user_city)
 * 	userPincode - Pincode of the address (user_pincode)
 */

public class AddressModel {
    public String addressId;
    public String addressType;
    public String userAddress;
    public String addressLatitude;
    public String addressLongitude;
    public String userCity;
    public String userPincode;
}
