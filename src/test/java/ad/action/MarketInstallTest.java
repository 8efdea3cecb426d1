/*
 * Checks that tapping an app-download ad with a landing page opens the web view activity and
 * records an H5 launch event. It then checks that store result broadcasts for the ad's package
 * become matching tracking events, while a result for another package adds none.
 */
package ad.action;

import static ads.sdk.internal.engine.module.download.MarketInstallReceiver.*;
import static ads.sdk.internal.engine.module.tracking.event.TrackingEvent.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ads.sdk.internal.engine.module.model.ad.AdInfo;

import android.content.Intent;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class MarketInstallTest extends AdTestSupport {

    /**
     * Broadcasts a store result for the package and status with a fixed error code, then idles the
     * main looper so receivers run before the caller asserts.
     */
    private void storeResult(String pkg, int status) {
        Intent result = new Intent("com.xiaomi.market.DOWNLOAD_INSTALL_RESULT");
        result.putExtra(EXTRA_PACKAGE_NAME, pkg);
        result.putExtra(EXTRA_STATUS, status);
        result.putExtra(EXTRA_ERROR_CODE, 3);
        app.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storeAdOpensLandingPageAndReportsStoreResults() throws Exception {
        AdInfo ad = new AdInfo();
        ad.appDownloadAd = true;
        ad.packageName = "com.example.game";
        ad.actionUrl = "market://details?id=com.example.game";
        ad.landingPageUrl = "https://shop.example.com/game";
        tap(ad);

        assertEquals(Collections.singletonList(APP_H5_LAUNCH_START), events);
        assertEquals(WebViewActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // Clearing drops the launch event, leaving only store-driven events for the final
        // comparison.
        events.clear();
        // A result for an unrelated package must add no event.
        storeResult("com.example.other", STATUS_DOWNLOAD_STARTED);
        for (int status : new int[] {STATUS_DOWNLOAD_STARTED, STATUS_DOWNLOAD_FINISHED, STATUS_DOWNLOAD_FAILED,
                STATUS_DOWNLOAD_CANCELLED, STATUS_INSTALL_STARTED, STATUS_INSTALL_FAILED}) {
            storeResult("com.example.game", status);
        }
        // Each of the six statuses maps, in send order, to exactly one event.
        assertEquals(Arrays.asList(APP_START_DOWNLOAD, APP_DOWNLOAD_SUCCESS, APP_DOWNLOAD_FAIL,
                APP_DOWNLOAD_CANCEL, APP_INSTALL_START, APP_INSTALL_FAIL), events);
    }
}
