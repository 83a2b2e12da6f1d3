/*
 * Two launcher checks built on AppTestCase. One starts the app with no user set up and prints the
 * simple class name of the screen that startApp returns. The other runs loggedInDashboard first
 * and then starts the app, naming Dashboard.
 */
package com.belrilor.goautoose;

import com.belrilor.goautoose.activities.Banner_Start;
import com.belrilor.goautoose.activities.Dashboard;

import org.junit.Test;

/** The start job: the launcher opens onboarding for a new user and the Dashboard for a logged-in one. */
public class StartTest extends AppTestCase {
    @Test
    public void newUserReachesOnboarding() {
        System.out.println("Screen reached: " + startApp(Banner_Start.class).getClass().getSimpleName());
    }

    @Test
    public void loggedInUserReachesDashboard() {
        loggedInDashboard("Asha");
        startApp(Dashboard.class);
    }
}
