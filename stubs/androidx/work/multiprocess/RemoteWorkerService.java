// Stand-in for androidx.work:work-multiprocess: only its name is used.
package androidx.work.multiprocess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RemoteWorkerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the library returns a binder.
        return null;
    }
}
