/*
 * Callbacks for each step of an app's download and install. Download callbacks carry the task they
 * concern, but MarketInstallReceiver passes null for the task and for the file path.
 */
package ads.sdk.internal.engine.module.download;

/** Told each step of an APK's download and install. */
public interface DownloadStateListener {
    void onDownloadStarted(DownloadTask downloadTask);

    void onDownloadProgressUpdated(DownloadTask downloadTask, int progress);

    void onCancelDownload();

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadFinished(DownloadTask downloadTask, String filePath);

    void onDownloadFailed(DownloadTask downloadTask, int errorCode);

    void onInstallStart();

    void onInstallFailed(int errorCode);

    void onInstallSuccess();
}
