package app.model;

/**
 * Props:
 * 	avatarUrl - Avatar url location
 * 	firstName - Avatar card first name
 * 	lastName - Avatar card last name
 * 	phone - Avatar card contact phone number
 */

public class Avatar {
    public String firstName;
    public String lastName;
    public String phone;
    /**
     * Returned as stored; nothing here builds or checks the address.
     */
    public String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
