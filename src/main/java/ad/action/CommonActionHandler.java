/*
 * Turns a click on an ad into an action and reports each outcome to the listener as a tracking
 * event. handleClick runs on a shared executor and stores the clicked ad in adInfo. It then
 * launches an installed app, starts or resumes an APK download through DownloadTaskManager and the
 * system DownloadManager, tries a market link, or opens the landing page in the in-app web view or
 * an external handler. InstallReceiver, DownloadCallback and ApkDeleteTask read the same adInfo
 * field later, so they report on the most recent click. destroy unregisters both broadcast
 * receivers.
 */
package ad.action;

import ads.sdk.internal.engine.module.download.DownloadStateListener;
import ads.sdk.internal.engine.module.download.DownloadTask;
import ads.sdk.internal.engine.module.download.DownloadTaskManager;
import ads.sdk.internal.engine.module.download.MarketInstallReceiver;
import ads.sdk.internal.engine.module.model.ad.AdInfo;
import ads.sdk.internal.engine.module.tracking.event.TrackingEvent;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import device.common.base.support.listener.AdEventListener;
import device.common.base.support.storage.CommonUtils;
import device.common.base.support.util.AdLogger;
import device.common.base.support.util.AppContextHolder;
import device.common.base.support.util.BackgroundExecutor;
import device.common.base.support.util.ExecutorHolder;
import device.common.base.support.util.FileNameUtils;
import device.common.base.support.util.packages.PackageUtils;

import general.lang.text.join.StringUtils;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * T is the ad type shared by the listener and adInfo. handleClick needs a T, while handleDeepLink
 * and openLandingPage accept any AdInfo.
 */
public class CommonActionHandler<T extends AdInfo> {

    /**
     * Task from the last click that took the direct-download path. A later click checks it to skip
     * a running download or to install a finished file.
     */
    public DownloadTask currentTask;

    /**
     * Registered lazily on the first click on an app ad that is not installed. It is unregistered
     * once that package is installed, or in destroy; null means not registered.
     */
    public InstallReceiver installReceiver;
    /**
     * Handed to new download tasks, wrapped, and to the market receiver. It turns download and
     * install callbacks into tracking events for adInfo.
     */
    public DownloadStateListener downloadListener = new DownloadCallback();
    /**
     * Created once, for the package of the first market-link click. It is cleared, with its
     * listener unset, after install or in destroy.
     */
    public MarketInstallReceiver marketReceiver;

    /**
     * Application context taken in the constructor; every receiver registration and activity start
     * in this class uses it.
     */
    public Context context;
    public AdEventListener<T> eventListener;
    /**
     * Ad of the most recent click. It is set at the start of handleClick's task and read later by
     * the receivers, DownloadCallback and ApkDeleteTask.
     */
    public T adInfo;
    public DeepLinkChecker deepLinkChecker;


    /**
     * Keeps only the application context of the given context. AppContextHolder is initialized
     * before its appContext is handed to the DeepLinkChecker.
     */
    public CommonActionHandler(Context context, AdEventListener<T> listener) {
        this.context = context.getApplicationContext();
        this.eventListener = listener;
        AppContextHolder.ensureInitialized();
        deepLinkChecker = new DeepLinkChecker(AppContextHolder.appContext);
    }
    /**
     * Returns true when the checker launches the app from the launch parameters, package and deep
     * link. Failing that, it returns openLandingPage's result for the deep link pinned to the ad's
     * package. Any Throwable is logged and yields false.
     */
    public final boolean handleDeepLink(AdInfo adInfo) {
        try {
            String deepLink = adInfo.getDeeplink();
            if (!deepLinkChecker.tryLaunch(adInfo.getLaunchParams(), adInfo
                    .getPackageName(), deepLink))
                return openLandingPage(adInfo.getDeeplink(), adInfo.getPackageName());
        } catch (Throwable throwable) {
            AdLogger.error("CommonActionHandler", "handleDeepLink e:", throwable);
            return false;
        }
        return true;
    }

    /**
     * Opens url, pinned to pkg when that app is installed, and returns whether an activity start
     * succeeded. If url is empty or cannot be parsed, an installed pkg falls back to its launch
     * intent. With neither a url nor an installed pkg, nothing starts and false is returned.
     */
    public final boolean openLandingPage(String url, String pkg) {
        AdLogger.debugValues("CommonActionHandler", "handleOpenClick url: ",url);
        boolean opened = false;
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                // parseUri accepts intent: URIs as well as plain links. The browsable category and
                // the cleared component and selector make the intent resolve only through
                // browsable intent filters, never through a named component.
                intent = Intent.parseUri(url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                AdLogger.error("LandingPageUrlLandingPageOpener", "open catch URISyntaxException", e);
                intent = null;
            }
        }
        // Only an installed pkg narrows the intent. Without a parsed url its launch intent is
        // used; otherwise the parsed intent is limited to that package.
        if (!TextUtils.isEmpty(pkg) && PackageUtils.isAppInstalled(context, pkg)) {
            if (intent == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            } else {
                intent.setPackage(pkg);
            }
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context != null) {
                boolean systemOpened;
                // An intent that already names a package skips the handler selection below and
                // goes straight to the plain start at the end.
                if (TextUtils.isEmpty(intent.getPackage())) {
                    Intent systemIntent = new Intent(intent);
                    // An intent without a scheme is started on its copy unchanged. With a scheme,
                    // queryIntentActivities lists candidate handlers to choose from.
                    if (systemIntent.getScheme() != null) {
                        ResolveInfo chosen = null;
                        PackageManager packageManager = context.getPackageManager();
                        // GET_RESOLVED_FILTER fills ResolveInfo.filter, which the host match below
                        // reads.
                        List<ResolveInfo> list = packageManager.queryIntentActivities(systemIntent,
                                PackageManager.GET_RESOLVED_FILTER);
                        // Pick a handler: the preferred package, then one whose filter matches the host,
                        // then the stock browser, then the first result.
                        if (list != null) {
                            if (list.size() == 1) {
                                chosen = list.get(0);
                            } else if (list.size() > 1) {
                                // Sorting by display label fixes the order of the host search. It
                                // also makes the last fallback, list.get(0), the first handler by
                                // label.
                                Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
                                ResolveInfo preferred = null;
                                ResolveInfo browser = null;
                                for (ResolveInfo resolveInfo : list) {
                                    // Entries from the browser package are only remembered as a
                                    // fallback; the continue keeps them out of the preferred
                                    // check.
                                    if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.android.browser")) {
                                        browser = resolveInfo;
                                        continue;
                                    }
                                    if (TextUtils.equals(resolveInfo.activityInfo.packageName, "")) {
                                        preferred = resolveInfo;
                                    }
                                }
                                if (preferred != null) {
                                    chosen = preferred;
                                } else {
                                    // Takes the first handler in label order whose filter accepts
                                    // the data's authority and lists the same host. For example,
                                    // data with host example.com matches a filter that declares
                                    // example.com.
                                    for (ResolveInfo resolveInfo : list) {
                                        Uri data = systemIntent.getData();
                                        boolean hostMatched = false;
                                        if (data != null && resolveInfo.filter.hasDataAuthority(data)) {
                                            Iterator<IntentFilter.AuthorityEntry> iterator =
                                                    resolveInfo.filter.authoritiesIterator();
                                            while (iterator != null && iterator.hasNext()) {
                                                if (TextUtils.equals(iterator.next().getHost(), data.getHost())) {
                                                    hostMatched = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (hostMatched) {
                                            chosen = resolveInfo;
                                            break;
                                        }
                                    }
                                    // No host match: the remembered browser entry if one was seen,
                                    // else the first entry by label.
                                    if (chosen == null) {
                                        if (browser == null) {
                                            chosen = list.get(0);
                                        } else {
                                            chosen = browser;
                                        }
                                    }
                                }
                            }
                        }
                        // Pinning the chosen package limits resolution to that app, so the other
                        // matching apps are not offered.
                        if (chosen != null) {
                            systemIntent.setPackage(chosen.activityInfo.packageName);
                        }
                    }
                    // If starting the copy fails, systemOpened stays false and the original
                    // intent, which names no package, is started once more below.
                    try {
                        context.startActivity(systemIntent);
                        systemOpened = true;
                    } catch (Exception e) {
                        AdLogger.error("LandingPageUrlLandingPageOpener", "systemOpen", e);
                        systemOpened = false;
                    }
                } else {
                    systemOpened = false;
                }
                // Reached with systemOpened false either after a failed start of the copy or for
                // an intent that already named a package. Either way this is the single remaining
                // attempt.
                if (!systemOpened) {
                    try {
                        context.startActivity(intent);
                        opened = true;
                    } catch (Exception e) {
                        AdLogger.error("LandingPageUrlLandingPageOpener", "systemOpen", e);
                    }
                } else {
                    opened = true;
                }
            } else {
                AdLogger.warn("LandingPageUrlLandingPageOpener", "context or intent can not be null");
            }
        }
        return opened;
    }


    /**
     * Unregisters both receivers. The market receiver's listener is cleared first so that no
     * further callback reaches this handler. An exception from the first unregister skips the
     * second and is only logged as a warning.
     */
    public void destroy() {
        try {
            if (marketReceiver != null) {
                marketReceiver.listener = null;
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
            if (installReceiver != null) {
                context.unregisterReceiver(installReceiver);
                installReceiver = null;
            }
        } catch (Exception e) {
            AdLogger.warn("CommonActionHandler", "destroy");
        }
    }

    /**
     * Returns at once; the work runs on ExecutorHolder.executor, and outcomes reach the caller
     * only as eventListener tracking events. App ads are launched if installed, else downloaded
     * directly when no action or landing URL exists, else tried as a market link. Other ads try
     * their deep link. Every unhandled case ends at the landing page.
     */
    public void handleClick(final T adInfo){
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (adInfo == null) {
                    AdLogger.warn("CommonActionHandler", "no handle click, adInfo is null");
                    return;
                }
                String url;
                // Stored before any branch, so receivers and download callbacks that fire later
                // report this ad.
                CommonActionHandler.this.adInfo = adInfo;
                // Only an open mode equal to browser keeps network landing pages out of the in-app
                // web view.
                boolean openInBrowser = TextUtils.equals("browser", adInfo.getOpenMode());
                if (adInfo.isAppDownloadAd()) {
                    if (PackageUtils.isAppInstalled(context, adInfo.getPackageName())) {
                        // A false result means neither the checker nor the opener worked. The
                        // package's launch intent is then tried directly, with its own start,
                        // success and fail events.
                        if (!handleDeepLink(adInfo)) {
                            eventListener.trackEvent(TrackingEvent.APP_LAUNCH_START_PACKAGENAME, adInfo, null);
                            if (adInfo.getPackageName() != null) {
                                boolean launchApp = false;
                                String pkg = adInfo.getPackageName();
                                try {
                                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
                                    if (intent != null) {
                                        context.startActivity(intent);
                                        launchApp = true;
                                    }
                                } catch (Exception e) {
                                    AdLogger.error("AndroidUtils", "startAppWithPackageName exception", e);
                                }
                                if (launchApp)
                                    eventListener.trackEvent(TrackingEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo, null);
                                else
                                    eventListener.trackEvent(TrackingEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo, null);

                            } else {
                                eventListener.trackEvent(TrackingEvent.APP_LAUNCH_FAIL_PACKAGENAME, adInfo, null);
                            }
                            return;
                        }
                        // Deep link handled. The success event names the deep link only when the
                        // ad has one; otherwise it was launched by package.
                        if (TextUtils.isEmpty(adInfo.getDeeplink())) {
                            eventListener.trackEvent(TrackingEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo, null);
                        } else {
                            eventListener.trackEvent(TrackingEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo, null);
                        }
                        return;
                    }

                    // The action URL wins over the landing page. An empty result means the APK is
                    // downloaded directly; a non-empty one goes to the market-link attempt.
                    url = adInfo.getActionUrl();
                    if (TextUtils.isEmpty(url))
                        url = adInfo.getLandingPageUrl();
                    // Registered before any download or market hand-off so the added or replaced
                    // broadcast for this package is caught. The package data scheme is required
                    // for those broadcasts to match the filter.
                    if (installReceiver == null) {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                        intentFilter.addDataScheme("package");
                        installReceiver = new InstallReceiver();
                        context.registerReceiver(installReceiver, intentFilter);
                    }
                    if (TextUtils.isEmpty(url)) {
                        DownloadTaskManager.ListenerWrapper listenerWrapper = null;
                        // A click during a running download does nothing, so repeated clicks do
                        // not queue a second request.
                        if (currentTask != null && currentTask.downloading) {
                            return;
                        }
                        // A finished download only needs installing
                        if (currentTask != null
                                && currentTask.status == DownloadManager.STATUS_SUCCESSFUL
                                && CommonUtils.fileExists(currentTask.filePath)) {
                            // Install is tried only while the finished file still exists. If the
                            // file was removed, the code below looks up the task and downloads
                            // again.
                            PackageUtils.installApk(currentTask.context, currentTask.filePath);
                            return;
                        }
                        // Checks, locks on the class and checks again, so that concurrent clicks
                        // create a single shared DownloadTaskManager.
                        if (DownloadTaskManager.instance == null) {
                            synchronized (DownloadTaskManager.class) {
                                if (DownloadTaskManager.instance == null) {
                                    DownloadTaskManager.instance = new DownloadTaskManager<>();
                                }
                            }
                        }
                        DownloadTaskManager taskManager = DownloadTaskManager.instance;
                        if (downloadListener != null) {
                            listenerWrapper = new DownloadTaskManager.ListenerWrapper(downloadListener);
                        }
                        // Tasks are keyed by the ad object, so a repeat click on the same ad
                        // reuses its task and earlier listener. Only a new task gets this
                        // handler's wrapped callback.
                        DownloadTask task = (DownloadTask) taskManager.tasks.get(adInfo);
                        if (task == null) {
                            task = new DownloadTask(context);
                            if (listenerWrapper != null) {
                                task.listener = listenerWrapper;
                            }
                            taskManager.tasks.put(adInfo, task);
                        }
                        if (!task.downloading) {
                            String downloadUrl = adInfo.getDownloadUrl();
                            String pkg = adInfo.getPackageName();
                            // Without a download directory or a download URL, no request is made.
                            // The task's listener gets onDownloadFailed with a fixed code instead.
                            if (CommonUtils.getDownloadDir(task.context) != null && !TextUtils.isEmpty(downloadUrl)) {
                                String apkName = FileNameUtils.toFileName(downloadUrl) + ".apk";
                                String downloadDir = CommonUtils.getDownloadDir(task.context);
                                String apkPath;
                                boolean apkReady;
                                // An APK already at directory/URL-derived-name.apk is reported
                                // finished to the task's listener at once, and no new download is
                                // queued.
                                if (downloadDir != null
                                        && CommonUtils.fileExists(apkPath = StringUtils.concat(downloadDir, "/", apkName))) {
                                    DownloadStateListener taskListener = task.listener;
                                    if (taskListener != null) {
                                        taskListener.onDownloadFinished(task, apkPath);
                                    }
                                    apkReady = true;
                                } else {
                                    apkReady = false;
                                }
                                if (!apkReady) {
                                    // The notification title is the package name, or the current
                                    // time in milliseconds when the package is empty. The file is
                                    // saved under the same URL-derived .apk name in the app's
                                    // external mimoDownload directory.
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                                    request.setTitle(TextUtils.isEmpty(pkg)
                                            ? String.valueOf(System.currentTimeMillis()) : pkg);
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                    request.setDestinationInExternalFilesDir(task.context, "mimoDownload",
                                            FileNameUtils.toFileName(downloadUrl) + ".apk");
                                    // The returned id is stored on the task and given to the
                                    // observer with the file name. The observer is registered for
                                    // changes under the downloads content URI, including
                                    // descendant URIs.
                                    task.downloadId = task.downloadManager.enqueue(request);
                                    DownloadTask.DownloadObserver observer = task.new DownloadObserver(task.downloadId,
                                            FileNameUtils.toFileName(downloadUrl) + ".apk");
                                    task.context.getContentResolver()
                                            .registerContentObserver(Uri.parse("content://downloads/my_downloads"),
                                                    true, observer);
                                }
                            } else {
                                DownloadStateListener taskListener = task.listener;
                                if (taskListener != null) {
                                    taskListener.onDownloadFailed(task, -100);
                                }
                            }
                        }
                        // Set even when an existing APK was reported finished, so the next click
                        // sees this task's state.
                        currentTask = task;
                        return;
                    } else {
                        // The receiver is created only when downloadListener is set and none
                        // exists yet. Its package is fixed by the first market click that creates
                        // it.
                        String pkg = adInfo.getPackageName();
                        if (downloadListener != null) {
                            if (marketReceiver == null) {
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
                                marketReceiver = new MarketInstallReceiver(pkg);
                                if (downloadListener != null)
                                    marketReceiver.listener = downloadListener;

                                context.registerReceiver(marketReceiver, intentFilter);
                            }
                        }
                        // Only URLs with one of the two market prefixes qualify, and only if the
                        // version check also passes. Any other action URL, or a start that throws,
                        // falls through to the landing page below.
                        boolean marketLink = !TextUtils.isEmpty(url)
                                && (url.startsWith("market") || url.startsWith("mimarket"));

                        boolean supportDeepLink = marketLink && PackageUtils.getVersionCode(context, "") >= 1914670;

                        boolean marketOpened = false;
                        if (supportDeepLink) {
                            try {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(url));
                                intent.setPackage("");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                context.getApplicationContext().startActivity(intent);
                                marketOpened = true;
                            } catch (Exception e) {
                                AdLogger.error("CommonActionHandler",
                                        "startDownloadByMiMarket", e);
                            }
                        }

                        if (marketOpened)
                            return;
                    }
                } else {
                    // Ads that are not app downloads try their deep link first. A missing or
                    // failed deep link falls through to the landing page.
                    if (!TextUtils.isEmpty(adInfo.getDeeplink())) {
                        if (handleDeepLink(adInfo)) {
                            eventListener.trackEvent(TrackingEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo, null);
                            return;
                        }
                    }
                }

                // Reached by a non-app ad without a working deep link, or by an app ad whose
                // market link was not opened; every other path has returned.
                url = adInfo.getLandingPageUrl();
                if (!TextUtils.isEmpty(url)) {
                    eventListener.trackEvent(TrackingEvent.APP_H5_LAUNCH_START, adInfo, null);

                    // Network URLs open in the web view activity unless the open mode is browser.
                    // Non-network URLs, or browser mode, go to openLandingPage with no package.
                    if (URLUtil.isNetworkUrl(url)) {
                        if (!openInBrowser) {
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    // The extras carry the url, a fixed config key and the ad's
                                    // pass-back value. A failed start is only logged, and the
                                    // method still returns.
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(context, WebViewActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    bundle.putString("url", url);
                                    bundle.putString("config", "mimosdk_adfeedback");
                                    bundle.putString("passBack", adInfo.getPassBack());
                                    intent.putExtras(bundle);
                                    AdLogger.info("CommonActionHandler", "startWebActivity");
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    AdLogger.error("CommonActionHandler", "showWebActivity", e);
                                }
                            }
                            return;
                        }
                    }
                    openLandingPage(adInfo.getLandingPageUrl(), null);
                }
            }
        });
    }


    /**
     * Handles added or replaced broadcasts for adInfo's package. It records install success, drops
     * both receivers, optionally launches the app, then queues deletion of the downloaded APK.
     */
    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction() == null)
                return;
            String action = intent.getAction();
            if (action.equals("android.intent.action.PACKAGE_REPLACED")
                    || action.equals("android.intent.action.PACKAGE_ADDED")) {
                if (intent.getData() == null)
                    return;
                String installedPackage = intent.getData().getSchemeSpecificPart();
                // For a package: data URI the scheme-specific part is the package name; broadcasts
                // for other packages are ignored.
                if (TextUtils.equals(adInfo.getPackageName(), installedPackage)) {
                    AdLogger.debug("CommonActionHandler", "onAppInstallFinished");
                    eventListener.trackEvent(TrackingEvent.APP_INSTALL_SUCCESS, adInfo, null);
                    unregisterMarketReceiver();
                    try {
                        // Unregisters itself through the outer field. The platform throws
                        // IllegalArgumentException for a receiver that is not registered, and that
                        // is only logged.
                        CommonActionHandler.this.context.unregisterReceiver(installReceiver);
                        installReceiver = null;
                    } catch (IllegalArgumentException e) {
                        AdLogger.error("CommonActionHandler",
                                "Failed to unregister receiver",e);
                    }
                    // The launch goes through handleDeepLink. A failure is reported with the
                    // deep-link fail event even when the ad has no deep link.
                    if (adInfo.shouldLaunchAfterInstall()) {
                        if (handleDeepLink(adInfo)) {
                            if (TextUtils
                                    .isEmpty(adInfo.getDeeplink())) {
                                eventListener.trackEvent(TrackingEvent.APP_LAUNCH_SUCCESS_PACKAGENAME, adInfo, null);
                            } else {
                                eventListener.trackEvent(TrackingEvent.APP_LAUNCH_SUCCESS_DEEPLINK, adInfo, null);
                            }
                        } else {
                            eventListener.trackEvent(TrackingEvent.APP_LAUNCH_FAIL_DEEPLINK, adInfo, null);
                        }
                    }

                    deleteLocalApk();
                }
            }

        }
    }

    /**
     * Same steps as the market part of destroy, except that failures are logged as errors.
     */
    private void unregisterMarketReceiver() {
        try {
            if (marketReceiver != null) {
                marketReceiver.listener = null;
                context.unregisterReceiver(marketReceiver);
                marketReceiver = null;
            }
        } catch (Exception e) {
            AdLogger.error("CommonActionHandler",
                    "unRegisterMarketReceiver", e);
        }
    }

    /**
     * Runs on BackgroundExecutor. The task reads adInfo when it runs, so a click in between
     * changes which file it deletes.
     */
    private void deleteLocalApk() {
        BackgroundExecutor.executor.execute(new ApkDeleteTask(CommonActionHandler.this));
    }

    /**
     * Maps download and install callbacks to tracking events for adInfo. Start, progress, pause,
     * finish and failure are also forwarded to the optional listener; cancel and install callbacks
     * are not.
     */
    public class DownloadCallback implements DownloadStateListener {

        /**
         * Optional downstream listener, null by default. Each forwarding callback copies it to a
         * local before the null check.
         */
        public DownloadStateListener listener = null;

        @Override
        public void onDownloadStarted(DownloadTask downloadTask) {
            AdLogger.debug("CommonActionHandler", "onDownloadStarted");
            eventListener.trackEvent(TrackingEvent.APP_START_DOWNLOAD, adInfo, null);
            DownloadStateListener downloadStateListener = listener;
            if (downloadStateListener != null)
                downloadStateListener.onDownloadStarted(downloadTask);
        }

        @Override
        public void onDownloadProgressUpdated(DownloadTask downloadTask, int progress) {
            AdLogger.debugValues("CommonActionHandler", "onDownloadProgressUpdated progress=", progress);
            DownloadStateListener downloadStateListener = listener;
            if (downloadStateListener != null)
                downloadStateListener.onDownloadProgressUpdated(downloadTask, progress);
        }

        @Override
        public void onCancelDownload() {
            AdLogger.debug("CommonActionHandler", "onCancelDownload");
            eventListener.trackEvent(TrackingEvent.APP_DOWNLOAD_CANCEL, adInfo, null);
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {
            AdLogger.debug("CommonActionHandler", "onDownloadPaused");
            DownloadStateListener downloadStateListener = listener;
            if (downloadStateListener != null)
                downloadStateListener.onDownloadPaused(downloadTask);
        }

        /**
         * Tracks success and forwards first. The install-start event and installApk follow only if
         * a file exists at filePath.
         */
        @Override
        public void onDownloadFinished(DownloadTask downloadTask, String filePath) {
            AdLogger.debugValues("CommonActionHandler", "onDownloadFinished filePath=", filePath);
            eventListener.trackEvent(TrackingEvent.APP_DOWNLOAD_SUCCESS, adInfo, null);
            DownloadStateListener downloadStateListener = listener;
            if (downloadStateListener != null)
                downloadStateListener.onDownloadFinished(downloadTask, filePath);
            if (CommonUtils.fileExists(filePath)) {
                eventListener.trackEvent(TrackingEvent.APP_INSTALL_START, adInfo, null);
                PackageUtils.installApk(context, filePath);
            }
        }

        @Override
        public void onDownloadFailed(DownloadTask downloadTask, int errorCode) {
            AdLogger.debugValues("CommonActionHandler", "onDownloadFailed code=", errorCode);
            eventListener.trackEvent(TrackingEvent.APP_DOWNLOAD_FAIL, adInfo, null);
            DownloadStateListener downloadStateListener = listener;
            if (downloadStateListener != null)
                downloadStateListener.onDownloadFailed(downloadTask, errorCode);
        }

        @Override
        public void onInstallStart() {
            AdLogger.debug("CommonActionHandler", "onInstallStart");
            eventListener.trackEvent(TrackingEvent.APP_INSTALL_START, adInfo, null);
        }

        @Override
        public void onInstallFailed(int errorCode) {
            AdLogger.warn("CommonActionHandler", "onInstallFailed code=" + errorCode);
            eventListener.trackEvent(TrackingEvent.APP_INSTALL_FAIL, adInfo, null);
        }

        @Override
        public void onInstallSuccess() {
            AdLogger.debug("CommonActionHandler", "onInstallSuccess");
        }
    }

}
