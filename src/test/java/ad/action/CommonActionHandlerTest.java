/*
 * Checks what a tap does for each kind of ad that does not download: a landing page in the
 * built-in WebViewActivity, a landing page in an outside browser, a deep link, an installed app,
 * an installed app without a launcher, and a null ad. Each test sets up fake apps in the shadow
 * package manager and taps. It then compares the recorded events and the started intent.
 */
package ad.action;

import static ads.sdk.internal.engine.module.tracking.event.TrackingEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ads.sdk.internal.engine.module.model.ad.AdInfo;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miui.zeus.mimo.sdk.view.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

public class CommonActionHandlerTest extends AdTestSupport {

    @Test
    public void landingPageAdOpensWebView() throws Exception {
        AdInfo ad = new AdInfo();
        ad.landingPageUrl = "https://shop.example.com/offer";
        ad.passBack = "pb-1";
        tap(ad);

        assertEquals(Collections.singletonList(APP_H5_LAUNCH_START), events);
        Intent started = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://shop.example.com/offer", started.getStringExtra("url"));
        // Besides the URL, the intent carries a fixed config extra and the ad's passBack string.
        assertEquals("mimosdk_adfeedback", started.getStringExtra("config"));
        assertEquals("pb-1", started.getStringExtra("passBack"));

        // Builds the activity from the captured intent to check that the page actually loads the
        // URL.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // The WebView is the content view's only child, because onCreate makes it the whole
        // content.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://shop.example.com/offer", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void browserModePicksHostHandlerElseStockBrowser() throws Exception {
        // Three apps handle https: a generic one, the stock browser, and one that claims
        // shop.example.com.
        addActivity("a.first", "Web", viewFilter("https", null));
        addActivity("com.android.browser", "Browser", viewFilter("https", null));
        addActivity("z.shop", "Shop", viewFilter("https", "shop.example.com"));

        AdInfo ad = new AdInfo();
        ad.landingPageUrl = "https://shop.example.com/offer";
        ad.openMode = "browser";
        tap(ad);
        assertEquals(Collections.singletonList(APP_H5_LAUNCH_START), events);
        // The app that names the URL's host wins over the generic handlers.
        assertEquals("z.shop", nextStartedActivity().getPackage());

        // For a host no app claims, openLandingPage picks com.android.browser rather than the
        // first match, and returns true.
        assertTrue(handler.openLandingPage("https://news.example.org/", null));
        assertEquals("com.android.browser", nextStartedActivity().getPackage());
    }

    @Test
    public void deepLinkAdStartsResolvedActivityWithParams() throws Exception {
        // The Deep activity accepts any gamedemo link.
        ComponentName deep = addActivity("com.example.game", "Deep", viewFilter("gamedemo", null));
        AdInfo ad = new AdInfo();
        ad.deeplink = "gamedemo://level/3";
        ad.packageName = "com.example.game";
        ad.launchParams = Collections.singletonMap("source", "ad");
        tap(ad);

        assertEquals(Collections.singletonList(APP_LAUNCH_SUCCESS_DEEPLINK), events);
        Intent started = nextStartedActivity();
        assertEquals("gamedemo://level/3", started.getDataString());
        // The intent is limited to the ad's package and carries launchParams as string extras.
        assertEquals(deep.getPackageName(), started.getPackage());
        assertEquals("ad", started.getStringExtra("source"));
    }

    @Test
    public void installedAppAdLaunchesApp() throws Exception {
        addLauncher("com.example.game");
        AdInfo ad = new AdInfo();
        ad.appDownloadAd = true;
        ad.packageName = "com.example.game";
        tap(ad);

        // A successful launch reports only the success event; the start event shows up in the
        // failure case below.
        assertEquals(Collections.singletonList(APP_LAUNCH_SUCCESS_PACKAGENAME), events);
        assertEquals("com.example.game.Main", nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installedAppWithoutLaunchActivityReportsFailure() throws Exception {
        // The tool is installed but has only a deep-link activity, so no launcher activity exists.
        addActivity("com.example.tool", "Deep", viewFilter("tooldemo", null));
        AdInfo ad = new AdInfo();
        ad.appDownloadAd = true;
        ad.packageName = "com.example.tool";
        tap(ad);

        assertEquals(Arrays.asList(APP_LAUNCH_START_PACKAGENAME, APP_LAUNCH_FAIL_PACKAGENAME), events);
        assertNull(nextStartedActivity());
    }

    @Test
    public void nullAdReportsNothing() throws Exception {
        // A null ad is ignored: no event and no started activity.
        tap(null);
        assertTrue(events.isEmpty());
        assertNull(nextStartedActivity());
    }
}
