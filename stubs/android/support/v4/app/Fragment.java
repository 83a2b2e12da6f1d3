package android.support.v4.app;

/**
 * Stand-in for the old support library's Fragment, which the app does not use: Ion's with()/build() have an
 * overload taking it, and javac must see the type to choose with(Context). Nothing here runs.
 */
public class Fragment {
}
