// Stand-in for the Crashlytics crash-reporting service, which no registry serves: it logs what
// it is given instead of sending it.
package com.crashlytics.android;

import android.util.Log;

public class CrashlyticsCore {
    public void log(int priority, String tag, String message) {
        Log.println(Log.INFO, "Crashlytics", tag + ": " + message);
    }
}
