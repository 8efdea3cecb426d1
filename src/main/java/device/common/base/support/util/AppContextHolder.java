package device.common.base.support.util;

import android.content.Context;

/** Holds the running application's context. */
public final class AppContextHolder {
    public static Context appContext;

    private AppContextHolder() {
    }

    /** Fills appContext from the running application while it is empty. */
    public static synchronized void ensureInitialized() {
        if (appContext != null) {
            return;
        }
        try {
            // While no application exists yet, this yields null and appContext stays empty for the
            // next call to retry.
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            appContext = (Context) application;
        } catch (ReflectiveOperationException e) {
            AdLogger.error("AppContextHolder", "currentApplication", e);
        }
    }
}
