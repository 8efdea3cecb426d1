package ad.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import device.common.base.support.util.AdLogger;

import java.util.Map;

/** Starts the activity that an ad's deep link resolves to. */
public class DeepLinkChecker {
    private final Context context;

    public DeepLinkChecker(Context context) {
        this.context = context;
    }

    /**
     * Starts the deep link's activity, limited to pkg when one is given, with launchParams as
     * extras; true only when an activity was started.
     */
    public boolean tryLaunch(Map<String, String> launchParams, String pkg, String deepLink) {
        // A null or empty link has nothing to resolve, so no intent is built.
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        try {
            // A link that cannot be parsed throws here, and the catch turns that into false.
            Intent intent = Intent.parseUri(deepLink, 0);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            if (launchParams != null) {
                for (Map.Entry<String, String> param : launchParams.entrySet()) {
                    intent.putExtra(param.getKey(), param.getValue());
                }
            }
            // The context need not be an activity, and starting an activity from any other context
            // needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Resolving first means a link with no handler returns false instead of throwing
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                AdLogger.warn("DeepLinkChecker", "no activity for " + deepLink);
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            AdLogger.error("DeepLinkChecker", "tryLaunch " + deepLink, e);
            return false;
        }
    }
}
