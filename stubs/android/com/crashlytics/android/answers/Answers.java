// Stand-in for the Answers analytics service of Crashlytics, which no registry serves: it logs
// each event instead of sending it.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
