/*
 * Runs the daily upkeep chain when its broadcast arrives. The location-service check runs first,
 * then the retry of stored punches, then the configuration update. Each step is started from the
 * previous step's completion callback. The wakeful intent is completed only inside the last
 * callback, so the wake hold lasts until the whole chain has reported back.
 */
package jalrira.com.imworking.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import jalrira.com.imworking.services.config.ConfigurationUpdater;
import jalrira.com.imworking.util.Action;

public class DailyTaskReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, final Intent intent) {
        Log.d("DailyTaskReceiver", "on daily alarm received");

        LocationServiceChecker.getInstance().check(new Action<String>() {
            @Override
            public void call(String param) {
                // in any case, added or remove item from geo-fence, will make sure to report failed to report punches,
                // and/or update local config
                FailedToReportPunchesHandler.getInstance().retryToReportPunch(new Action() {
                    @Override
                    public void call(Object param) {
                        ConfigurationUpdater.getInstance().updateIfNeeded(new Action() {
                            @Override
                            public void call(Object param) {
                                // If any step in the chain never calls its callback, this line is
                                // never reached and the wake hold is not released here.
                                completeWakefulIntent(intent);
                            }
                        });
                    }
                });
            }
        });

    }
}
