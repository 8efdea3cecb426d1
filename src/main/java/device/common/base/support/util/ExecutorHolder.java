package device.common.base.support.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the taps on ads, one at a time, off the caller's thread. */
public final class ExecutorHolder {
    /**
     * A single thread keeps the taps in order, and an empty task submitted last completes after
     * all of them.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ExecutorHolder() {
    }
}
