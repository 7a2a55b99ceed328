/*
 * Launch screen that checks Google Play services each time it resumes. Shortly after creation, it
 * schedules the daily job and then forwards the user on, closing itself. The map screen opens when
 * the user is logged in and registration is complete. Otherwise MainActivity opens.
 */
package jalrira.com.imworking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Timer;
import java.util.TimerTask;

import jalrira.com.imworking.Flows.RegistrationFlow;
import jalrira.com.imworking.domain.UserContext;
import jalrira.com.imworking.jobs.DailyJob;
import jalrira.com.imworking.ui_components.MainActivity;

public class LandingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check google play services
        try {
            GoogleApiAvailability play = GoogleApiAvailability.getInstance();
            int code = play.isGooglePlayServicesAvailable(this);
            // The platform's resolution dialog is shown only for user-resolvable errors. For any
            // other error, the screen carries on without a prompt.
            if (code != ConnectionResult.SUCCESS) {
                try {
                    if (play.isUserResolvableError(code)) {
                        // 9000 is the request code passed along with the dialog.
                        Dialog pd = play.getErrorDialog(this, code, 9000);
                        pd.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("LandingActivity", "unable to resolve play services requirement", e);
                }
            }
        } catch (Throwable e) {
            Log.e("LandingActivity", "unable to resolve play services requirement");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs on every creation of this activity, including recreation, so scheduling happens
        // each time the landing screen is built.
        DailyJob.schedule();
        // The task runs on the timer's own background thread, not the UI thread. It calls
        // startActivity and finish from there.
        final Timer timer = new Timer("landing page timer");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent mainActivity;
                if (UserContext.isLoggedInUser() && RegistrationFlow.getInstance().isComplete()) {
                    mainActivity = new Intent(LandingActivity.this, MapsActivity.class);
                } else {
                    mainActivity = new Intent(LandingActivity.this, MainActivity.class);
                }
                startActivity(mainActivity);
                LandingActivity.this.finish();
                // the timer's thread ends with its only task
                timer.cancel();
            }
        };
        // Waits 500 ms, so the landing layout is visible for about half a second before the next
        // screen.
        timer.schedule(task, 500);
    }
}
