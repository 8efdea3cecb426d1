/*
 * Deletes the APK file that the download step saved for the handler's current ad.
 */
package ad.action;

import android.text.TextUtils;

import device.common.base.support.storage.CommonUtils;
import device.common.base.support.util.FileNameUtils;

import java.io.File;

public class ApkDeleteTask implements Runnable
 {
    public final CommonActionHandler handler;
    @Override
    public void run() {
        // Rebuilds the download step's path: download directory, a slash, the file name derived
        // from the download URL, and .apk. It reads handler.adInfo when run, not when queued.
        String localApkFilePath = CommonUtils.getDownloadDir(handler.context) + "/" + FileNameUtils.toFileName(handler.adInfo.getDownloadUrl()) + ".apk";
        if (!TextUtils.isEmpty(localApkFilePath))
            CommonUtils.deleteFile(new File(localApkFilePath));
    }

    public ApkDeleteTask(CommonActionHandler commonActionHandler) {
        this.handler = commonActionHandler;
    }
}
