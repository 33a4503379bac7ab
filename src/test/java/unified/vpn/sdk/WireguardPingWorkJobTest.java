/*
 * Checks the WorkManager ping job against a local HTTP server that counts requests and answers
 * each with replyCode. setUp gives every test a synchronous test WorkManager and a fresh server,
 * and tearDown stops that server. The tests cover scheduling, one ping per period with a retry
 * after a failed reply, cancellation, and a ping failing on the worker's fourth attempt.
 */
package unified.vpn.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestDriver;
import androidx.work.testing.TestListenableWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import bolts.Task;

@RunWith(RobolectricTestRunner.class)
public class WireguardPingWorkJobTest {

    /**
     * The server's handler runs on its own thread, so the request count is atomic.
     */
    private final AtomicInteger pings = new AtomicInteger();
    /**
     * Volatile because the test thread writes it while the server thread reads it.
     */
    private volatile int replyCode = 200;
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private WireguardPingJob pingJob;

    @Before
    public void setUp() throws Exception {
        // Workers run on the calling thread, but WireguardPingJob pings on a Bolts background
        // thread, which is why awaitPeriod polls.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Port 0 lets the system choose a free port, which is read back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            pings.incrementAndGet();
            // A length of -1 sends no body, so only the status code matters: 2xx passes the ping
            // and anything else faults it.
            exchange.sendResponseHeaders(replyCode, -1);
            exchange.close();
        });
        server.start();
        pingJob = new WireguardPingJob("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private WorkInfo pingWork() throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag("wm_ping_job").get();
        // Exactly one request must carry the tag, so a duplicate enqueue fails here.
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    // Waits until the period's ping has reached the server and the work is back in the queue.
    private WorkInfo awaitPeriod(int expectedPings) throws Exception {
        // Polls up to 500 times at 10 ms, about five seconds; the sleep sits in the update clause,
        // so the first check is immediate.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            WorkInfo info = pingWork();
            // The count alone can be reached before the worker finishes, so the work must also be
            // ENQUEUED again.
            if (pings.get() == expectedPings && info.getState() == WorkInfo.State.ENQUEUED) {
                return info;
            }
        }
        throw new AssertionError("the period did not finish");
    }

    @Test
    public void scheduleEnqueuesOneTaggedRequest() throws Exception {
        new WireguardWorkManagerPingJobFactory().create(context, pingJob, 60, 30);

        assertEquals(WorkInfo.State.ENQUEUED, pingWork().getState());
        // The last argument, 30 seconds, becomes 30_000 ms of initial delay.
        assertEquals(30_000, pingWork().getInitialDelayMillis());
    }

    @Test
    public void eachPeriodPingsAndRetriesAFailedPing() throws Exception {
        new WireguardWorkManagerPingJobFactory().create(context, pingJob, 60, 30);
        TestDriver driver = WorkManagerTestInitHelper.getTestDriver();

        driver.setInitialDelayMet(pingWork().getId());
        // A 200 reply succeeds, so the run attempt count stays 0.
        assertEquals(0, awaitPeriod(1).getRunAttemptCount());

        // With 503 the second ping faults and the work is expected to retry, raising the attempt
        // count from 0 to 1.
        replyCode = 503;
        driver.setPeriodDelayMet(pingWork().getId());
        assertEquals(1, awaitPeriod(2).getRunAttemptCount());
    }

    @Test
    public void cancelStopsTheWorkAndThePings() throws Exception {
        new WireguardWorkManagerPingJobFactory().create(context, pingJob, 60, 30).cancel();

        assertEquals(WorkInfo.State.CANCELLED, pingWork().getState());
        // The cancelled token makes execute give a cancelled task without reaching the server.
        Task<Void> ping = pingJob.execute();
        ping.waitForCompletion(5, TimeUnit.SECONDS);
        assertTrue(ping.isCancelled());
    }

    @Test
    public void failedPingOnTheFourthRunFailsTheWork() {
        replyCode = 500;
        // No factory is used here, so the static hand-off is set directly.
        WireguardWorkManagerPingJobFactory.currentPingJob = pingJob;
        String argument = "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_";
        // The stub worker fails without pinging unless both names are present.
        Data input = new Data.Builder().putString(argument + "PACKAGE_NAME", "app").putString(argument + "CLASS_NAME", "service").build();
        // Three earlier attempts make this the fourth run.
        WireguardPingWorker worker = TestListenableWorkerBuilder.from(context, WireguardPingWorker.class)
                .setRunAttemptCount(3).setInputData(input).build();

        assertThrows(ExecutionException.class, () -> worker.startWork().get());
    }
}
