package dotmetrics.analytics;

import android.content.Context;

/**
 * Stand-in for the Dotmetrics audience SDK, which is not served: it keeps the context it was
 * started with and measures nothing.
 */
public class Dotmetrics {

    public static Context context;

    public static void init(Context context) {
        Dotmetrics.context = context;
    }
}
