package device.common.base.support.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs file clean-up off the caller's thread. */
public final class BackgroundExecutor {
    /**
     * A single thread runs clean-up tasks one after another, in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BackgroundExecutor() {
    }
}
