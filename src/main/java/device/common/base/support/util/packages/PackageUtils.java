/*
 * Package-manager helpers: whether an app is installed, its version code, and handing an APK file
 * to the system installer.
 */
package device.common.base.support.util.packages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import device.common.base.support.util.AdLogger;

import java.io.File;

public final class PackageUtils {
    private PackageUtils() {
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        // A missing or empty package name counts as not installed, through getVersionCode's -1.
        return getVersionCode(context, pkg) != -1;
    }

    /** The installed version code of pkg, or -1 when it is not installed. */
    public static long getVersionCode(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return -1;
        }
        try {
            // Flags 0 fetches basic package info, which is enough for the version code;
            // getLongVersionCode needs API 28 or later.
            return context.getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Starts the system installer on the APK file at path. */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer is chosen by the APK MIME type on a file URI built from the path.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets the activity start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            AdLogger.error("PackageUtils", "installApk", e);
        }
    }
}
