package jalrira.com.imworking;

import android.app.Application;

import com.evernote.android.job.JobManager;

import jalrira.com.imworking.jobs.JobsFactory;

/**
 * The application. getInstance() hands the running application to code that has no context of
 * its own; android-job gets the job factory here, before any job is scheduled.
 */
public class SharedApp extends Application {

    private static SharedApp instance;

    public static SharedApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JobManager.create(this).addJobCreator(new JobsFactory());
    }
}
