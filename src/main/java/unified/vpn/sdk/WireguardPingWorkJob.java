/*
 * Schedules a recurring session ping through the multiprocess RemoteWorkManager and cancels it
 * again. The constructor records the app package and the RemoteWorkerService class name, then at
 * once enqueues a periodic request for WireguardPingWorker, so creating an instance is what starts
 * the pings. The request carries input data naming that component, so the worker runs inside the
 * service's process. cancel stops the in-process ping job first and then removes every queued or
 * running request carrying the shared ping tag.
 */
package unified.vpn.sdk;

import android.content.ComponentName;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.multiprocess.RemoteWorkManager;
import androidx.work.multiprocess.RemoteWorkerService;

import java.util.concurrent.TimeUnit;

class WireguardPingWorkJob implements Job {

    @NonNull
    private static final Logger LOGGER = Logger.create("WireguardPingWorkJob");

    @NonNull
    private final RemoteWorkManager workManager;

    private final String packageName;
    private final String serviceName;

    private static final String PING_JOB_TAG = "wm_ping_job";

    private final WireguardPingJob pingJob;

    /**
     * Scheduling happens here, and each new instance enqueues another request under the same tag.
     */
    WireguardPingWorkJob(
            @NonNull Context context,
            @NonNull WireguardPingJob pingJob,
            int pingIntervalSeconds,
            int pingInitialDelaySeconds) {
        packageName = context.getPackageName();
        serviceName = RemoteWorkerService.class.getName();

        // Only pingIntervalSeconds fills the %d placeholder; the package and service names are
        // joined into the format string.
        LOGGER.debug("Schedule session ping with ttl: %d, processName = " + packageName + " serviceName = " + serviceName, pingIntervalSeconds);

        this.pingJob = pingJob;
        workManager = RemoteWorkManager.getInstance(context);
        scheduleStatusRequest(pingIntervalSeconds, pingInitialDelaySeconds);
    }

    /**
     * The interval becomes the repeat period and the delay postpones only the first run. For
     * example, 60 and 5 would mean a first ping after 5 seconds, then one every period.
     */
    private void scheduleStatusRequest(final int pingIntervalSeconds, int pingInitialDelaySeconds) {
        final ComponentName wmComponent = new ComponentName(packageName, serviceName);

        // Tells the remote worker which process and service should run the work
        Data data = new Data.Builder()
                .putString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME", wmComponent.getPackageName())
                .putString("androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME", wmComponent.getClassName())
                .build();
        LOGGER.debug("schedule next session ping in: %d seconds", pingIntervalSeconds);

        WorkRequest periodicStatusRequest =
                new PeriodicWorkRequest.Builder(
                        WireguardPingWorker.class,
                        pingIntervalSeconds,
                        TimeUnit.SECONDS)
                        .addTag(PING_JOB_TAG)
                        .setInputData(data)
                        .setInitialDelay(pingInitialDelaySeconds, TimeUnit.SECONDS)
                        .build();

        // The request is enqueued without a unique name, so repeated scheduling adds requests
        // instead of replacing one.
        workManager.enqueue(periodicStatusRequest);
    }

    @Override
    public void cancel() {
        LOGGER.debug("Stop pinger");
        pingJob.cancel();
        // The tag is a constant, so this also cancels requests enqueued by any other instance.
        workManager.cancelAllWorkByTag(PING_JOB_TAG);
    }
}
