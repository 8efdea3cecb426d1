/*
 * Runs two ad taps under Robolectric and prints the events and the started activities, as a demo
 * rather than a check. It installs a launcher activity for a fake game, then taps a landing-page
 * ad and an app ad for that game. It waits for the tap executor and the main looper, then drains
 * the queue of started activities.
 */
package ad.action;

import static org.robolectric.Shadows.shadowOf;

import ads.sdk.internal.engine.module.model.ad.AdInfo;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import device.common.base.support.util.ExecutorHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: plays the app that shows the ads and prints what two taps do. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class AdClickExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the game with a launcher filter makes it both installed and launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

        CommonActionHandler<AdInfo> handler = new CommonActionHandler<>(app,
                (event, ad, extra) -> System.out.println("event: " + event));

        AdInfo landingPageAd = new AdInfo();
        landingPageAd.landingPageUrl = "https://shop.example.com/offer";
        handler.handleClick(landingPageAd);

        AdInfo installedAppAd = new AdInfo();
        installedAppAd.appDownloadAd = true;
        installedAppAd.packageName = "com.example.game";
        handler.handleClick(installedAppAd);

        // An empty task on the single-thread executor completes only after both taps queued before
        // it.
        ExecutorHolder.executor.submit(() -> { }).get();
        // Runs the work that the taps posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Pops started intents in start order until none is left.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.getComponent() + " " + started.getExtras());
        }
        // Unregisters the handler's receivers, which destroyUnregistersReceivers checks.
        handler.destroy();
    }
}
