/*
 * Checks the app-download path of a tap against Robolectric's DownloadManager shadow. After a tap,
 * report plays the DownloadManager by setting the request's status and byte counts, then notifying
 * the downloads URI so the task's observer re-reads them. The tests cover a full download ending
 * in the system installer, a failed download, an APK already on disk and an empty URL. They also
 * cover the package-added broadcast that launches the app and deletes the APK, and receiver
 * clean-up on destroy.
 */
package ad.action;

import static ads.sdk.internal.engine.module.tracking.event.TrackingEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.sdk.internal.engine.module.model.ad.AdInfo;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import device.common.base.support.storage.CommonUtils;
import device.common.base.support.util.BackgroundExecutor;
import device.common.base.support.util.FileNameUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class ApkDownloadTest extends AdTestSupport {
    private static final String URL = "https://cdn.example.com/game.apk";

    private AdInfo downloadAd() {
        AdInfo ad = new AdInfo();
        ad.appDownloadAd = true;
        ad.packageName = "com.example.game";
        ad.downloadUrl = URL;
        return ad;
    }

    private File apkFile() {
        // The APK path the handler is expected to use: the download folder, then the URL's MD5,
        // then ".apk".
        return new File(CommonUtils.getDownloadDir(app) + "/" + FileNameUtils.toFileName(URL) + ".apk");
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Plays the DownloadManager: sets the request's state and tells the observers. */
    private void report(int status, long soFar, long total) {
        // handler.currentTask must already hold an enqueued request, so report works only after a
        // tap that started a download.
        DownloadManager.Request request = downloads().getRequest(handler.currentTask.downloadId);
        shadowOf(request).setStatus(status);
        shadowOf(request).setBytesSoFar(soFar);
        shadowOf(request).setTotalSize(total);
        // Notifying the downloads content URI triggers the registered observer's onChange, which
        // queries the shadow for the new values.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsThenStartsInstaller() throws Exception {
        tap(downloadAd());
        // A second tap on the ad the handler kept must not enqueue another request; the count
        // stays at 1.
        tap(handler.adInfo);
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(handler.currentTask.downloadId);
        assertEquals(URL, shadowOf(request).getUri().toString());
        // The request writes straight to apkFile and is titled with the package name.
        assertEquals(apkFile().getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("com.example.game", shadowOf(request).getTitle().toString());

        // Progress reports add no event; only start, success and install start appear in the list
        // checked below.
        report(DownloadManager.STATUS_RUNNING, 10, 100);
        // The file is created by hand before success is reported; the assertion also checks that
        // the download folder exists by now.
        assertTrue(apkFile().getParentFile().exists() && apkFile().createNewFile());
        report(DownloadManager.STATUS_SUCCESSFUL, 100, 100);

        // Reporting success also starts the installer, with no further tap.
        assertEquals(Arrays.asList(APP_START_DOWNLOAD, APP_DOWNLOAD_SUCCESS, APP_INSTALL_START), events);
        Intent installer = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apkFile().getPath(), installer.getData().getPath());
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        tap(downloadAd());
        report(DownloadManager.STATUS_FAILED, 0, 100);
        assertEquals(Collections.singletonList(APP_DOWNLOAD_FAIL), events);
        assertFalse(handler.currentTask.downloading);
    }

    @Test
    public void downloadedApkIsInstalledWithoutNewRequest() throws Exception {
        // An APK already at the expected path skips the DownloadManager: no request is made, and
        // success and install start are reported at once.
        assertTrue(apkFile().createNewFile());
        tap(downloadAd());
        assertEquals(0, downloads().getRequestCount());
        assertEquals(Arrays.asList(APP_DOWNLOAD_SUCCESS, APP_INSTALL_START), events);
        assertEquals(apkFile().getPath(), nextStartedActivity().getData().getPath());
    }

    @Test
    public void emptyDownloadUrlFails() throws Exception {
        AdInfo ad = downloadAd();
        // An empty URL fails at once, without a request.
        ad.downloadUrl = "";
        tap(ad);
        assertEquals(0, downloads().getRequestCount());
        assertEquals(Collections.singletonList(APP_DOWNLOAD_FAIL), events);
    }

    @Test
    public void installFinishedLaunchesAppAndDeletesApk() throws Exception {
        assertTrue(apkFile().createNewFile());
        AdInfo ad = downloadAd();
        ad.launchAfterInstall = true;
        tap(ad);
        // Drops the events and the installer intent from the tap, so only what the broadcasts
        // cause is checked.
        events.clear();
        nextStartedActivity();

        // A package-added broadcast for another package must not count as this install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        // The game gets a launcher only now, so the launch after install can resolve.
        addLauncher("com.example.game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the file clean-up on the background executor before checking that the APK is
        // gone.
        BackgroundExecutor.executor.submit(() -> { }).get();

        assertEquals(Arrays.asList(APP_INSTALL_SUCCESS, APP_LAUNCH_SUCCESS_PACKAGENAME), events);
        assertEquals("com.example.game.Main", nextStartedActivity().getComponent().getClassName());
        assertFalse(apkFile().exists());
        // After the install, all of the handler's receivers are unregistered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void destroyUnregistersReceivers() throws Exception {
        tap(downloadAd());
        AdInfo storeAd = downloadAd();
        storeAd.actionUrl = "market://details?id=com.example.game";
        tap(storeAd);
        // The plain download tap and the store tap leave two receivers registered, and destroy
        // removes both.
        assertEquals(2, shadowOf(app).getRegisteredReceivers().size());

        handler.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
