// Stand-in for androidx.work:work-multiprocess: hands the work on to WorkManager in this process.
package androidx.work.multiprocess;

import android.content.Context;

import androidx.work.WorkManager;
import androidx.work.WorkRequest;

public class RemoteWorkManager {

    private final WorkManager workManager;

    private RemoteWorkManager(WorkManager workManager) {
        this.workManager = workManager;
    }

    public static RemoteWorkManager getInstance(Context context) {
        return new RemoteWorkManager(WorkManager.getInstance(context));
    }

    /**
     * Returns void here, while the library's enqueue returns a ListenableFuture.
     */
    public void enqueue(WorkRequest request) {
        workManager.enqueue(request);
    }

    public void cancelAllWorkByTag(String tag) {
        workManager.cancelAllWorkByTag(tag);
    }
}
