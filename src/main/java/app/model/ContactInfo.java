package app.model;

/**
 * Props:
 * 	name - Contact Name
 *  phone - Contact Phone
 *  email - Contact Email
 */

public class ContactInfo {
    /**
     * Plain holder without Gson annotations; all three fields start null.
     */
    public String name;
    public String phone;
    public String email;
}
