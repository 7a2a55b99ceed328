// Stand-in for the Crashlytics crash-reporting service, which no registry serves: it logs what
// it is given instead of sending it.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception", throwable);
    }
}
