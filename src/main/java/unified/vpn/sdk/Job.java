package unified.vpn.sdk;

/**
 * A running piece of session work that can be stopped.
 */
public interface Job {
    /**
     * Must stop the work for good; the tests expect later pings cancelled.
     */
    void cancel();
}
