package ads.sdk.internal.engine.module.tracking.event;

/** The events that a tap on an ad reports to the caller's AdEventListener. */
public enum TrackingEvent {
    /**
     * A landing-page tap reports only this event, with no success or failure after it.
     */
    APP_H5_LAUNCH_START,
    APP_LAUNCH_START_PACKAGENAME,
    APP_LAUNCH_SUCCESS_PACKAGENAME,
    APP_LAUNCH_FAIL_PACKAGENAME,
    APP_LAUNCH_SUCCESS_DEEPLINK,
    APP_LAUNCH_FAIL_DEEPLINK,
    APP_START_DOWNLOAD,
    APP_DOWNLOAD_SUCCESS,
    APP_DOWNLOAD_FAIL,
    APP_DOWNLOAD_CANCEL,
    APP_INSTALL_START,
    APP_INSTALL_SUCCESS,
    APP_INSTALL_FAIL
}
