/*
 * Thin static wrappers over android.util.Log, one per level, each taking the tag first.
 */
package device.common.base.support.util;

import android.util.Log;

import java.util.Arrays;

/** Writes the library's messages to android.util.Log under the given tag. */
public final class AdLogger {
    private AdLogger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debugValues(String tag, String message, Object... values) {
        // Arrays.toString appends the values to the message, e.g. "ids" with 1 and 2 gives "ids[1,
        // 2]".
        Log.d(tag, message + Arrays.toString(values));
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
