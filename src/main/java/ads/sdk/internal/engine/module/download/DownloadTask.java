/*
 * Tracks one APK download run by the system DownloadManager. The task holds the download's id, end
 * status and file path. Its inner DownloadObserver, once registered with the content resolver,
 * re-reads the download's row on each change. It records the end state in the task and forwards
 * each step to the task's listener. The downloading flag is set when an observer is built and
 * cleared when the download succeeds or fails.
 */
package ads.sdk.internal.engine.module.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import device.common.base.support.storage.CommonUtils;

/** One APK download through the system DownloadManager. */
public class DownloadTask {
    public Context context;
    public DownloadManager downloadManager;
    /**
     * The DownloadManager's id for the request; the tests look the request up by this id.
     */
    public long downloadId;
    /** The DownloadManager's status of the download. */
    public int status;
    /**
     * Set only when the observer sees STATUS_SUCCESSFUL, so it stays null until then.
     */
    public String filePath;
    /**
     * Volatile because the observer writes it from the thread that delivers changes, while other
     * threads read it.
     */
    public volatile boolean downloading;
    public DownloadStateListener listener;

    public DownloadTask(Context context) {
        this.context = context;
        this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Follows the download's row in the DownloadManager and tells the task's listener. */
    public class DownloadObserver extends ContentObserver {
        private final long id;
        private final String fileName;
        /**
         * Makes onDownloadStarted fire once, on the first pending or running report.
         */
        private boolean started;

        public DownloadObserver(long downloadId, String fileName) {
            // With no Handler, onChange runs on whatever thread delivers the change, not on the
            // main thread.
            super(null);
            this.id = downloadId;
            this.fileName = fileName;
            // Marks the task busy as soon as an observer exists, before any change arrives.
            downloading = true;
        }

        @Override
        public void onChange(boolean selfChange) {
            int state;
            int reason;
            long soFar;
            long total;
            // Reads the single row for this id; try-with-resources closes the cursor before any
            // listener call.
            try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
                // With no row for the id the change is ignored: no state update and no callback.
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                state = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
            // Only success and failure end the observation; a paused download keeps its observer.
            boolean ended = state == DownloadManager.STATUS_SUCCESSFUL || state == DownloadManager.STATUS_FAILED;
            if (ended) {
                // State is stored before the listener check, so a task without a listener still
                // records how it ended.
                context.getContentResolver().unregisterContentObserver(this);
                downloading = false;
                status = state;
                if (state == DownloadManager.STATUS_SUCCESSFUL) {
                    // The path is built from the download folder and the file name given to the
                    // observer, not read from the cursor; a null folder makes it start with
                    // "null/".
                    filePath = CommonUtils.getDownloadDir(context) + "/" + fileName;
                }
            }
            // Copied to a local so the null check and the calls below use the same listener even
            // if the field changes meanwhile.
            DownloadStateListener stateListener = listener;
            if (stateListener == null) {
                return;
            }
            if (state == DownloadManager.STATUS_PENDING || state == DownloadManager.STATUS_RUNNING) {
                if (!started) {
                    started = true;
                    stateListener.onDownloadStarted(DownloadTask.this);
                }
                // Progress is a whole percent: 10 of 100 bytes gives 10 * 100 / 100 = 10. A total
                // of 0 or less skips the update, which avoids a division by zero. The arithmetic
                // is done in long.
                if (total > 0) {
                    stateListener.onDownloadProgressUpdated(DownloadTask.this, (int) (soFar * 100 / total));
                }
            } else if (state == DownloadManager.STATUS_PAUSED) {
                stateListener.onDownloadPaused(DownloadTask.this);
            } else if (state == DownloadManager.STATUS_SUCCESSFUL) {
                stateListener.onDownloadFinished(DownloadTask.this, filePath);
            } else if (state == DownloadManager.STATUS_FAILED) {
                // The DownloadManager's COLUMN_REASON value is passed on as the error code.
                stateListener.onDownloadFailed(DownloadTask.this, reason);
            }
        }
    }
}
