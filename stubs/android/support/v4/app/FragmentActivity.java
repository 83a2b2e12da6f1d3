package android.support.v4.app;

/**
 * Stand-in for the old support library's FragmentActivity, which the app does not use: Ion's with(Fragment) overload
 * passes a FragmentActivity on as a Context, so the JVM must find the type (an Activity) to load Ion's class at all.
 * Nothing here runs.
 */
public class FragmentActivity extends android.app.Activity {
}
