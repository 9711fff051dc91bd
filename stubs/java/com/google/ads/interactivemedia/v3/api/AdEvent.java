// Stand-in for the IMA SDK (not served): an ad event as ExoVideoPlayer's ad event listener reads it.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

    AdEventType getType();

    enum AdEventType {
        CLICKED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
