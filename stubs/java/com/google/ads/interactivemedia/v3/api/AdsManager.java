// Stand-in for the IMA SDK (not served): the manager of loaded ads; ExoVideoPlayer only keeps it.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
}
