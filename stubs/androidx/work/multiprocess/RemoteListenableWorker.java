// Stand-in for androidx.work:work-multiprocess: runs the remote work in this process once the
// input data names the package and service.
package androidx.work.multiprocess;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class RemoteListenableWorker extends ListenableWorker {

    private static final String ARGUMENT = "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_";

    public RemoteListenableWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract ListenableFuture<Result> startRemoteWork();

    @Override
    public final ListenableFuture<Result> startWork() {
        Data input = getInputData();
        if (input.getString(ARGUMENT + "PACKAGE_NAME") == null || input.getString(ARGUMENT + "CLASS_NAME") == null) {
            // An absent name gives Result.failure() here, while the library fails the future with
            // an IllegalArgumentException.
            return CallbackToFutureAdapter.getFuture(completer -> completer.set(Result.failure()));
        }
        return startRemoteWork();
    }
}
