/*
 * Turns the app store's status broadcasts for one package into DownloadStateListener calls. Each
 * broadcast carries a package name, a status code from 1 to 9 and, for some codes, a progress
 * value or an error code. onReceive drops broadcasts for other packages and maps each known status
 * to exactly one callback. The store's broadcasts carry no DownloadTask or file, so those
 * arguments are always null.
 */
package ads.sdk.internal.engine.module.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/** Hands the app store's download and install results for one package to a listener. */
public class MarketInstallReceiver extends BroadcastReceiver {
    /**
     * Extra keys the broadcast must use; the package extra must match the receiver's package.
     */
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_ERROR_CODE = "errorCode";

    /**
     * Values read from EXTRA_STATUS; 0, the default when the extra is missing, and any code
     * outside 1 to 9 reach no callback.
     */
    public static final int STATUS_DOWNLOAD_STARTED = 1;
    public static final int STATUS_DOWNLOAD_PROGRESS = 2;
    public static final int STATUS_DOWNLOAD_PAUSED = 3;
    public static final int STATUS_DOWNLOAD_CANCELLED = 4;
    public static final int STATUS_DOWNLOAD_FINISHED = 5;
    public static final int STATUS_DOWNLOAD_FAILED = 6;
    public static final int STATUS_INSTALL_STARTED = 7;
    public static final int STATUS_INSTALL_SUCCEEDED = 8;
    public static final int STATUS_INSTALL_FAILED = 9;

    private final String packageName;
    /**
     * Public and read on every broadcast, so it can be set after registration; while it is null,
     * broadcasts are dropped.
     */
    public DownloadStateListener listener;

    public MarketInstallReceiver(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadStateListener stateListener = listener;
        // TextUtils.equals compares by value and treats two nulls as equal, so a receiver built
        // with a null package accepts broadcasts that lack the extra.
        if (stateListener == null || intent == null
                || !TextUtils.equals(packageName, intent.getStringExtra(EXTRA_PACKAGE_NAME))) {
            return;
        }
        // Read once for both failure statuses; a missing extra gives 0.
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        switch (intent.getIntExtra(EXTRA_STATUS, 0)) {
            case STATUS_DOWNLOAD_STARTED:
                stateListener.onDownloadStarted(null);
                break;
            case STATUS_DOWNLOAD_PROGRESS:
                // Progress is passed through as sent, defaulting to 0, with no range check.
                stateListener.onDownloadProgressUpdated(null, intent.getIntExtra(EXTRA_PROGRESS, 0));
                break;
            case STATUS_DOWNLOAD_PAUSED:
                stateListener.onDownloadPaused(null);
                break;
            case STATUS_DOWNLOAD_CANCELLED:
                stateListener.onCancelDownload();
                break;
            case STATUS_DOWNLOAD_FINISHED:
                // The broadcast names no file, so both arguments are null.
                stateListener.onDownloadFinished(null, null);
                break;
            case STATUS_DOWNLOAD_FAILED:
                stateListener.onDownloadFailed(null, errorCode);
                break;
            case STATUS_INSTALL_STARTED:
                stateListener.onInstallStart();
                break;
            case STATUS_INSTALL_SUCCEEDED:
                stateListener.onInstallSuccess();
                break;
            case STATUS_INSTALL_FAILED:
                stateListener.onInstallFailed(errorCode);
                break;
            default:
                break;
        }
    }
}
