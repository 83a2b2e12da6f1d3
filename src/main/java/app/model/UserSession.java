package app.model;

/**
 * Props:
 *  loggedIn - Is user logged in?
 *  sessionToken - User session token
 *  userName - User name in session
 */

public class UserSession {
    public boolean loggedIn;
    public String sessionToken;
    public String userName;

    /**
     * Returns the field as stored, null until it is set.
     */
    public String getSessionToken() {
        return sessionToken;
    }
}
