package unified.vpn.sdk;

import android.content.Context;

/**
 * Creates the WorkManager ping job and hands its ping job on to the worker.
 */
public class WireguardWorkManagerPingJobFactory {

    /**
     * Static so the worker WorkManager builds can find the job; each create overwrites it.
     */
    static WireguardPingJob currentPingJob;

    public Job create(Context context, WireguardPingJob pingJob, int pingIntervalSeconds, int pingInitialDelaySeconds) {
        currentPingJob = pingJob;
        return new WireguardPingWorkJob(context, pingJob, pingIntervalSeconds, pingInitialDelaySeconds);
    }
}
