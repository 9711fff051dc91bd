// Stand-in for the IMA SDK (not served): the SDK's ads loader, to which ExoVideoPlayer adds a
// listener for loaded ads.
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {

    void addAdsLoadedListener(AdsLoadedListener listener);

    interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }
}
