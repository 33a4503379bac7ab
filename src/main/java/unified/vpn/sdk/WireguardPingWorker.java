/*
 * Runs one ping inside the remote worker process and turns its outcome into a WorkManager result.
 * It takes the ping job from the static currentPingJob field of
 * WireguardWorkManagerPingJobFactory, so that field must be set in this process before the work
 * starts. A successful ping yields success. A faulted ping yields a retry while attempts remain,
 * and otherwise fails the future with the ping's error.
 */
package unified.vpn.sdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.WorkerParameters;
import androidx.work.multiprocess.RemoteListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

public class WireguardPingWorker extends RemoteListenableWorker {

    @NonNull
    private static final Logger LOGGER = Logger.create("WireguardPingWorker");

    public WireguardPingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startRemoteWork() {
        return CallbackToFutureAdapter.getFuture(
                completer -> {
                    LOGGER.debug("start ping worker");
                    // The ping job is read fresh on every run, so a replaced job is used by the
                    // next run.
                    WireguardPingJob pingJob = WireguardWorkManagerPingJobFactory.currentPingJob;
                    return pingJob
                            .execute()
                            .continueWithTask(task -> {
                                if (task.isFaulted()) {
                                    LOGGER.debug("ping task in worker finished with error =" + task.getError());
                                    // The run attempt count starts at 0. Runs 0, 1 and 2 ask for a
                                    // retry; on run 3 the error fails the work.
                                    if (getRunAttemptCount() >= 3) {
                                        completer.setException(task.getError());
                                    } else {
                                        LOGGER.warning("retry work, attempt count = " + getRunAttemptCount());
                                        completer.set(Result.retry());
                                    }
                                } else {
                                    LOGGER.debug("ping task in worker finished successfully");
                                    completer.set(Result.success());
                                }

                                // The continuation has no value of its own. The outer lambda
                                // returns the void task, which CallbackToFutureAdapter keeps only
                                // as a debug label.
                                return null;
                            })
                            .makeVoid();
                });
    }
}
