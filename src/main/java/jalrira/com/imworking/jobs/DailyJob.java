/*
 * Runs a periodic background job that calls three services in a fixed chain:
 * LocationServiceChecker.check, then FailedToReportPunchesHandler.retryToReportPunch, then
 * ConfigurationUpdater.updateIfNeeded. Each step starts from the previous step's callback. The
 * chain starts on a separate thread, and the job thread blocks on a latch until the last callback
 * releases it. schedule registers the job under the tag that JobsFactory maps back to this class.
 */
package jalrira.com.imworking.jobs;

import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jalrira.com.imworking.services.FailedToReportPunchesHandler;
import jalrira.com.imworking.services.LocationServiceChecker;
import jalrira.com.imworking.services.config.ConfigurationUpdater;
import jalrira.com.imworking.util.Action;
import jalrira.com.imworking.util.EventReporter;

public class DailyJob extends Job {


    @Override
    protected Result onRunJob(Params params) {

        // The count is one and only the innermost callback releases it, so the job finishes only
        // after every step in the chain has invoked its callback.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread t = new Thread(){
            @Override
            public void run() {
                Log.d("DailyJob", "on daily alarm received");

                LocationServiceChecker.getInstance().check(new Action<String>() {
                    @Override
                    public void call(String s) {

                        FailedToReportPunchesHandler.getInstance().retryToReportPunch(new Action() {
                            @Override
                            public void call(Object o) {
                                ConfigurationUpdater.getInstance().updateIfNeeded(new Action() {
                                    @Override
                                    public void call(Object o) {
                                        countDownLatch.countDown();
                                    }
                                });

                            }
                        });
                    }
                });
            }
        };
        t.start();


        // Waits with no timeout. An interruption is reported, and the job still returns SUCCESS.
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
           EventReporter.reportException(e, "error on daily job");
        }

        return Result.SUCCESS;
    }

    public static void schedule(){
        Log.d("DailyJob", "on daily alarm scheduled");
        // Runs every 8 hours (28,800,000 ms) and only while a network is connected.
        // setUpdateCurrent replaces a request already scheduled under the same tag instead of
        // adding a second one.
        new JobRequest.Builder("DailyJob")
                .setPeriodic(TimeUnit.HOURS.toMillis(8))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }


}
