package device.common.base.support.listener;

import ads.sdk.internal.engine.module.tracking.event.TrackingEvent;

/** Implemented by the calling app to receive each step of a tap on an ad. */
public interface AdEventListener<T> {
    /**
     * T is the ad type, the same T as the CommonActionHandler's.
     */
    void trackEvent(TrackingEvent event, T adInfo, Object extra);
}
