package ads.sdk.internal.engine.module.model.ad;

import java.util.Map;

/** The ad that the calling app hands in; the caller fills its fields. */
public class AdInfo {
    /**
     * With an empty downloadUrl, a download tap reports APP_DOWNLOAD_FAIL and makes no request.
     */
    public String downloadUrl;
    public String deeplink;
    /** String extras for the deep-link intent. */
    public Map<String, String> launchParams;
    /**
     * The app to launch or install. It also limits the deep link to this package, and it is the
     * title of the download request.
     */
    public String packageName;
    /** "browser" opens the landing page outside the app's own web view. */
    public String openMode;
    public boolean appDownloadAd;
    public String actionUrl;
    public String landingPageUrl;
    /**
     * Handed to the landing page as its "passBack" extra.
     */
    public String passBack;
    /**
     * When set, the app is launched once the install of packageName is seen.
     */
    public boolean launchAfterInstall;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public Map<String, String> getLaunchParams() {
        return launchParams;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOpenMode() {
        return openMode;
    }

    public boolean isAppDownloadAd() {
        return appDownloadAd;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public String getPassBack() {
        return passBack;
    }

    public boolean shouldLaunchAfterInstall() {
        return launchAfterInstall;
    }
}
