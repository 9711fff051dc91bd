// Stand-in for ExoPlayer's IMA extension (not served): an ads loader that serves no ads. It keeps
// the ad tag, listeners and callbacks it is given, and on start reports the requested ad to the ad
// player callbacks as failed, so the app's after-ad steps run, and gives an ad playback state with
// no ad groups, so AdsMediaSource plays the content straight away.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {

        private final Context context;
        private AdEvent.AdEventListener adEventListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(context, adTagUri, adEventListener);
        }
    }

    private final Context context;
    private final Uri adTagUri;
    private final AdEvent.AdEventListener adEventListener;
    private final List<com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener> adsLoadedListeners = new ArrayList<>();
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();
    private final com.google.ads.interactivemedia.v3.api.AdsLoader sdkAdsLoader = adsLoadedListeners::add;
    private Player player;

    private ImaAdsLoader(Context context, Uri adTagUri, AdEvent.AdEventListener adEventListener) {
        this.context = context;
        this.adTagUri = adTagUri;
        this.adEventListener = adEventListener;
    }

    public com.google.ads.interactivemedia.v3.api.AdsLoader getAdsLoader() {
        return sdkAdsLoader;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    /**
     * No ad is ever playing, so there is nothing to stop.
     */
    public void stopAd() {
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
        callbacks.clear();
        adsLoadedListeners.clear();
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, EventListener eventListener) {
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
        for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(callbacks)) {
            callback.onError();
        }
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}
