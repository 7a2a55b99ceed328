/*
 * Maps job tags to jobs: "DailyJob", matched ignoring case, gives a new DailyJob, and any other
 * tag gives null.
 */
package jalrira.com.imworking.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class JobsFactory implements JobCreator {
    @Override
    public Job create(String tag) {
        if (tag.equalsIgnoreCase("DailyJob")) return new DailyJob();

        return  null;
    }
}
