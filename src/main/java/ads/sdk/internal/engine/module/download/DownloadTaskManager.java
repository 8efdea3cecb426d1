/*
 * Keeps one DownloadTask per key in a shared map. Offers ListenerWrapper, which moves every
 * DownloadStateListener callback onto the main thread. The wrapper posts one runnable per call to
 * a main-looper Handler. Callbacks from other threads therefore reach the wrapped listener in
 * posting order, but later, not during the call.
 */
package ads.sdk.internal.engine.module.download;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The download task of each ad. */
public class DownloadTaskManager<T> {
    public static DownloadTaskManager<?> instance;

    /**
     * ConcurrentHashMap lets threads add and look up tasks without a lock; it rejects null keys
     * and values.
     */
    public final Map<T, DownloadTask> tasks = new ConcurrentHashMap<>();

    /** Hands each callback to the wrapped listener on the main thread. */
    public static class ListenerWrapper implements DownloadStateListener {
        private final DownloadStateListener listener;
        /**
         * Tied to the main looper, so the wrapper can be created on any thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public ListenerWrapper(DownloadStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDownloadStarted(DownloadTask downloadTask) {
            // Arguments are captured at call time, but the task object is shared, so its fields
            // may change before the runnable runs.
            mainHandler.post(() -> listener.onDownloadStarted(downloadTask));
        }

        @Override
        public void onDownloadProgressUpdated(DownloadTask downloadTask, int progress) {
            mainHandler.post(() -> listener.onDownloadProgressUpdated(downloadTask, progress));
        }

        @Override
        public void onCancelDownload() {
            mainHandler.post(listener::onCancelDownload);
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {
            mainHandler.post(() -> listener.onDownloadPaused(downloadTask));
        }

        @Override
        public void onDownloadFinished(DownloadTask downloadTask, String filePath) {
            mainHandler.post(() -> listener.onDownloadFinished(downloadTask, filePath));
        }

        @Override
        public void onDownloadFailed(DownloadTask downloadTask, int errorCode) {
            mainHandler.post(() -> listener.onDownloadFailed(downloadTask, errorCode));
        }

        @Override
        public void onInstallStart() {
            mainHandler.post(listener::onInstallStart);
        }

        @Override
        public void onInstallFailed(int errorCode) {
            mainHandler.post(() -> listener.onInstallFailed(errorCode));
        }

        @Override
        public void onInstallSuccess() {
            mainHandler.post(listener::onInstallSuccess);
        }
    }
}
