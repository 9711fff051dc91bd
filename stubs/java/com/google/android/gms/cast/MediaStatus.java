// Stand-in for the Cast SDK's MediaStatus (not served): one snapshot of the receiver's player, as
// the stand-in RemoteMediaClient reports it.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaStatus {

    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;

    private final MediaInfo mediaInfo;
    private final int playerState;
    private final int idleReason;
    private final long streamPosition;
    private final boolean mute;
    private final JSONObject customData;

    public MediaStatus(MediaInfo mediaInfo, int playerState, int idleReason, long streamPosition,
                       boolean mute, JSONObject customData) {
        this.mediaInfo = mediaInfo;
        this.playerState = playerState;
        this.idleReason = idleReason;
        this.streamPosition = streamPosition;
        this.mute = mute;
        this.customData = customData;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public boolean isMute() {
        return mute;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * The receiver plays one item at a time: the queue holds the loaded item, or nothing once the
     * receiver is idle.
     */
    public int getQueueItemCount() {
        return mediaInfo != null && playerState != PLAYER_STATE_IDLE ? 1 : 0;
    }
}
