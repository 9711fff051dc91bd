// Stand-in for the Cast SDK's RemoteMediaClient (not served), together with the stand-in receiver's
// media player it controls. It keeps the loaded MediaInfo, a play/pause/idle state, the position and
// mute, and the receiver's custom status data. Each request tells the listeners
// onSendingRemoteMediaRequest at once; the receiver's answer (the new state and onStatusUpdated)
// comes later on the main looper, as it does from a real device. The receiver applies the app's
// messages that name an audio track or subtitle ("currentAudioTrack", "currentSubtitle"); the lists
// it offers come only from a test (setReceiverTracks).
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();

        void onAdBreakStatusUpdated();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final JSONObject receiverData = new JSONObject();

    private MediaInfo mediaInfo;
    private MediaStatus mediaStatus;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long position;
    private long positionTime;
    private boolean mute;
    private boolean ended;

    /**
     * Made by the stand-in CastSession.
     */
    public RemoteMediaClient() {
    }

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(MediaInfo mediaInfo) {
        load(mediaInfo, true, 0);
    }

    public void load(final MediaInfo mediaInfo, final boolean autoplay, final long playPosition) {
        request(new Runnable() {
            @Override
            public void run() {
                RemoteMediaClient.this.mediaInfo = mediaInfo;
                idleReason = MediaStatus.IDLE_REASON_NONE;
                setPosition(Math.max(0, playPosition));
                playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
                publish(true);
            }
        });
    }

    public void play() {
        request(new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE) {
                    setPosition(getApproximateStreamPosition());
                    playerState = MediaStatus.PLAYER_STATE_PLAYING;
                }
                publish(false);
            }
        });
    }

    public void pause() {
        request(new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE) {
                    setPosition(getApproximateStreamPosition());
                    playerState = MediaStatus.PLAYER_STATE_PAUSED;
                }
                publish(false);
            }
        });
    }

    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Stops the media: the receiver goes idle and the media session ends.
     */
    public void stop() {
        request(new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null) {
                    mediaInfo = null;
                    playerState = MediaStatus.PLAYER_STATE_IDLE;
                    idleReason = MediaStatus.IDLE_REASON_CANCELED;
                    setPosition(0);
                }
                publish(true);
            }
        });
    }

    public void seek(final long position) {
        request(new Runnable() {
            @Override
            public void run() {
                if (mediaInfo != null) {
                    long duration = getStreamDuration();
                    long target = Math.max(0, position);
                    setPosition(duration > 0 ? Math.min(target, duration) : target);
                }
                publish(false);
            }
        });
    }

    public void setStreamMute(final boolean mute) {
        request(new Runnable() {
            @Override
            public void run() {
                RemoteMediaClient.this.mute = mute;
                publish(false);
            }
        });
    }

    public void requestStatus() {
        request(new Runnable() {
            @Override
            public void run() {
                publish(false);
            }
        });
    }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public boolean isPlaying() {
        return mediaStatus != null && playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return mediaStatus != null && playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public boolean isBuffering() {
        return mediaStatus != null && playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isLiveStream() {
        return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    public int getPlayerState() {
        return mediaStatus == null ? MediaStatus.PLAYER_STATE_UNKNOWN : playerState;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mediaStatus;
    }

    /**
     * The position in milliseconds, moving on while the receiver plays.
     */
    public long getApproximateStreamPosition() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return position;
        }
        long now = position + (SystemClock.elapsedRealtime() - positionTime);
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getStreamDuration();
    }

    /**
     * Test call: the audio languages and subtitles the receiver finds in the loaded stream. The
     * current choices start at the first language and at "none".
     */
    public void setReceiverTracks(String[] audioLanguages, String[] subtitles) {
        try {
            receiverData.put("audioLanguages", new JSONArray(Arrays.asList(audioLanguages)));
            receiverData.put("subtitles", new JSONArray(Arrays.asList(subtitles)));
            if (!receiverData.has("currentAudioTrack") && audioLanguages.length > 0) {
                receiverData.put("currentAudioTrack", audioLanguages[0]);
            }
            if (!receiverData.has("currentSubtitle")) {
                receiverData.put("currentSubtitle", "none");
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (mediaStatus != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    publish(false);
                }
            });
        }
    }

    /**
     * The stand-in receiver reads a message the app sent on its namespace (called by the stand-in
     * CastSession). It takes an audio track or subtitle choice and answers with a new status.
     */
    public void onReceiverMessage(JSONObject message) {
        boolean changed = false;
        try {
            if (message.has("currentAudioTrack")) {
                receiverData.put("currentAudioTrack", message.getString("currentAudioTrack"));
                changed = true;
            }
            if (message.has("currentSubtitle")) {
                receiverData.put("currentSubtitle", message.getString("currentSubtitle"));
                changed = true;
            }
        } catch (JSONException e) {
            return;
        }
        if (changed && mediaStatus != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    publish(false);
                }
            });
        }
    }

    /**
     * The session with the device ended (called by the stand-in CastSession): the receiver stops and
     * nothing more reaches the listeners.
     */
    public void onSessionEnded() {
        ended = true;
        handler.removeCallbacksAndMessages(null);
        mediaInfo = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        setPosition(0);
        mediaStatus = null;
    }

    private void setPosition(long position) {
        this.position = position;
        this.positionTime = SystemClock.elapsedRealtime();
    }

    private void request(final Runnable receiverAnswer) {
        if (ended) {
            return;
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            if (listeners.contains(listener)) {
                listener.onSendingRemoteMediaRequest();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    receiverAnswer.run();
                }
            }
        });
    }

    private void publish(boolean mediaChanged) {
        JSONObject customData;
        try {
            customData = new JSONObject(receiverData.toString());
        } catch (JSONException e) {
            customData = new JSONObject();
        }
        mediaStatus = new MediaStatus(mediaInfo, playerState, idleReason, getApproximateStreamPosition(), mute, customData);
        // A listener that another one removes on the way hears nothing more.
        for (Listener listener : new ArrayList<>(listeners)) {
            if (mediaChanged && listeners.contains(listener)) {
                listener.onMetadataUpdated();
            }
            if (mediaChanged && listeners.contains(listener)) {
                listener.onQueueStatusUpdated();
            }
            if (listeners.contains(listener)) {
                listener.onStatusUpdated();
            }
        }
    }
}
