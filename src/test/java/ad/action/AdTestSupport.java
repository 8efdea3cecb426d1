/*
 * Base for the ad tests. Before each test it clears the shared application context, takes
 * Robolectric's application and builds a handler whose listener appends every event to a list.
 * Subclasses call tap to run a click to completion and addActivity or addLauncher to install fake
 * apps in the shadow package manager. They call nextStartedActivity to read what was launched.
 */
package ad.action;

import static org.robolectric.Shadows.shadowOf;

import ads.sdk.internal.engine.module.model.ad.AdInfo;
import ads.sdk.internal.engine.module.tracking.event.TrackingEvent;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import device.common.base.support.util.AppContextHolder;
import device.common.base.support.util.ExecutorHolder;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the app that shows the ads: a handler whose listener records each event. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestSupport {
    /**
     * CopyOnWriteArrayList, because the listener may add events from the executor or the main
     * thread while the test thread reads them.
     */
    protected final List<TrackingEvent> events = new CopyOnWriteArrayList<>();
    protected Application app;
    protected CommonActionHandler<AdInfo> handler;

    @Before
    public void createHandler() {
        AppContextHolder.appContext = null; // the holder outlives each test's application
        app = RuntimeEnvironment.getApplication();
        handler = new CommonActionHandler<>(app, (event, ad, extra) -> events.add(event));
    }

    /** Taps the ad and waits until the tap and what it posted to the main thread are done. */
    protected void tap(AdInfo ad) throws Exception {
        handler.handleClick(ad);
        // Waiting on an empty task works because the executor is single-threaded, so the task runs
        // only after the click.
        ExecutorHolder.executor.submit(() -> { }).get();
        // Then runs the work the click posted to the main thread, such as listener callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs pkg with an activity that the filter leads to. */
    protected ComponentName addActivity(String pkg, String name, IntentFilter filter) {
        // The class name is the package plus the name, e.g. com.example.game.Main.
        ComponentName component = new ComponentName(pkg, pkg + "." + name);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    protected ComponentName addLauncher(String pkg) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return addActivity(pkg, "Main", filter);
    }

    /**
     * A VIEW filter with DEFAULT and BROWSABLE that matches one scheme; with a host it matches
     * only that host, and a null host matches any.
     */
    protected static IntentFilter viewFilter(String scheme, String host) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        if (host != null) {
            filter.addDataAuthority(host, null);
        }
        return filter;
    }

    protected Intent nextStartedActivity() {
        // Returns and removes the oldest started intent, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
