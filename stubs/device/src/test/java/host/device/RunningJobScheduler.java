/*
 * Runs each scheduled or enqueued job once on the main looper right after the call, whatever its
 * constraints, unlike Android's JobScheduler, which runs a job only when the system finds them
 * met.
 */
package host.device;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ClipData;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;

/**
 * Part of the device stand-in: its job scheduler (a Robolectric shadow registered in
 * robolectric.properties). A job runs on the main looper as soon as it is scheduled, as an idle
 * device runs it. The work of a
 * JobIntentService (JobScheduler.enqueue) goes to its onHandleWork; a JobService gets
 * onStartJob with the job's extras.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RunningJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int schedule(JobInfo job) {
        int result = super.schedule(job);
        new Handler(Looper.getMainLooper()).post(() -> run(job, null));
        return result;
    }

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.schedule(job);
        new Handler(Looper.getMainLooper()).post(() -> run(job, work));
        return result;
    }

    @SuppressWarnings("unchecked")
    private void run(JobInfo job, JobWorkItem work) {
        if (getPendingJob(job.getId()) == null) {
            return;
        }
        // The job is dropped before it runs, so a periodic job runs once here; Android keeps it
        // scheduled.
        cancel(job.getId());
        try {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(job.getService().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            if (work != null) {
                Method onHandleWork = findOnHandleWork(type);
                onHandleWork.setAccessible(true);
                // onHandleWork runs here on the main thread, not on a background thread as under
                // JobIntentService.
                onHandleWork.invoke(controller.get(), work.getIntent());
                controller.destroy();
            } else {
                JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class,
                        ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                        ClassParameter.from(int.class, job.getId()), ClassParameter.from(PersistableBundle.class, job.getExtras()),
                        ClassParameter.from(Bundle.class, job.getTransientExtras()), ClassParameter.from(ClipData.class, null),
                        ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
                        ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                        ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                        ClassParameter.from(Network.class, null));
                ((JobService) controller.get()).onStartJob(parameters);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("job " + job + " can't run", e);
        }
    }

    private static Method findOnHandleWork(Class<?> type) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException e) {
                // declared further up
            }
        }
        throw new NoSuchMethodException(type + ".onHandleWork");
    }
}
