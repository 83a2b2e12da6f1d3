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

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
