package unified.vpn.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import bolts.CancellationTokenSource;
import bolts.Task;

/**
 * Pings the session's server once per execute with an HTTP GET of its ping address.
 */
public class WireguardPingJob {

    private final String pingUrl;
    /**
     * One source for the object's whole life: once cancelled, every later execute gives a
     * cancelled task.
     */
    private final CancellationTokenSource cancellation = new CancellationTokenSource();

    public WireguardPingJob(String pingUrl) {
        this.pingUrl = pingUrl;
    }

    // Runs off the calling thread and faults on a connection error or a reply other than 2xx.
    public Task<Void> execute() {
        return Task.callInBackground(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(pingUrl).openConnection();
            try {
                int code = connection.getResponseCode();
                // Integer division keeps the hundreds digit: 204 gives 2 and passes, 304 gives 3
                // and faults.
                if (code / 100 != 2) {
                    throw new IOException("ping failed with HTTP " + code);
                }
                return null;
            } finally {
                // Frees the connection on success and on the thrown IOException alike.
                connection.disconnect();
            }
        }, cancellation.getToken());
    }

    // Pings that have not started yet are cancelled.
    public void cancel() {
        cancellation.cancel();
    }
}
