package device.common.base.support.storage;

import android.content.Context;
import android.text.TextUtils;

import device.common.base.support.util.AdLogger;

import java.io.File;

public final class CommonUtils {
    /** The folder that CommonActionHandler's download requests write into. */
    private static final String DOWNLOAD_FOLDER = "mimoDownload";

    private CommonUtils() {
    }

    /** The app's external files folder for downloads, or null when there is none. */
    public static String getDownloadDir(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = context.getExternalFilesDir(DOWNLOAD_FOLDER);
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static boolean fileExists(String path) {
        // A null or empty path counts as absent.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void deleteFile(File file) {
        // A missing file is not an error; only a delete that fails is logged.
        if (file.exists() && !file.delete()) {
            AdLogger.warn("CommonUtils", "could not delete " + file);
        }
    }
}
