/*
 * Names the single polling rate together with its interval of 30 000 ms, one poll every 30
 * seconds.
 */
package core;

/** How often UpdateService polls the server. */
public enum UpdateFrequency {
    HIGH(30_000);

    /** Milliseconds between two polls. */
    public final int interval;

    UpdateFrequency(int interval) {
        this.interval = interval;
    }
}
