// Stand-in for the Cast SDK's UIMediaController (not served): binds views to the current Cast
// session's media and keeps them in step with the stand-in RemoteMediaClient (visibility, metadata
// texts, image, position, play/pause, seek, mute, opening the expanded controller). While media
// plays it refreshes the position views once a second, like the real controller's progress
// updates. The stand-in receiver plays one item and offers no track chooser, so skip and
// closed-caption views stay disabled.
package com.google.android.gms.cast.framework.media.uicontroller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class UIMediaController implements RemoteMediaClient.Listener, SessionManagerListener<CastSession> {

    private static final long PROGRESS_INTERVAL_MS = 1000;

    private abstract static class Binding {
        final View view;

        Binding(View view) {
            this.view = view;
        }

        abstract void update(RemoteMediaClient client);

        /** Position bindings also follow the once-a-second refresh. */
        boolean followsProgress() {
            return false;
        }
    }

    private final Activity activity;
    private final CastContext castContext;
    private final SessionManager sessionManager;
    private final List<Binding> bindings = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            RemoteMediaClient client = getRemoteMediaClient();
            for (Binding b : new ArrayList<>(bindings)) {
                if (b.followsProgress()) {
                    b.update(client);
                }
            }
            scheduleProgress();
        }
    };
    private RemoteMediaClient client;
    private RemoteMediaClient.Listener postListener;
    private boolean disposed;

    public UIMediaController(Activity activity) {
        this.activity = activity;
        this.castContext = CastContext.getSharedInstance(activity);
        this.sessionManager = castContext.getSessionManager();
        sessionManager.addSessionManagerListener(this, CastSession.class);
        attach(sessionManager.getCurrentCastSession());
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return client;
    }

    public boolean isActive() {
        return client != null;
    }

    public void setPostRemoteMediaClientListener(RemoteMediaClient.Listener listener) {
        this.postListener = listener;
    }

    public void dispose() {
        disposed = true;
        sessionManager.removeSessionManagerListener(this, CastSession.class);
        detach();
        bindings.clear();
        handler.removeCallbacks(progressTick);
        postListener = null;
    }

    private void attach(CastSession session) {
        detach();
        if (session != null && session.isConnected() && session.getRemoteMediaClient() != null) {
            client = session.getRemoteMediaClient();
            client.addListener(this);
        }
        refresh();
    }

    private void detach() {
        if (client != null) {
            client.removeListener(this);
            client = null;
        }
    }

    private void refresh() {
        if (disposed) {
            return;
        }
        for (Binding b : new ArrayList<>(bindings)) {
            b.update(client);
        }
        scheduleProgress();
    }

    private void scheduleProgress() {
        handler.removeCallbacks(progressTick);
        if (!disposed && client != null && client.isPlaying()) {
            handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
    }

    private void bind(Binding binding) {
        bindings.add(binding);
        binding.update(client);
        scheduleProgress();
    }

    private static boolean hasMedia(RemoteMediaClient client) {
        return client != null && client.hasMediaSession();
    }

    private static MediaMetadata metadataOf(RemoteMediaClient client) {
        MediaInfo info = client == null ? null : client.getMediaInfo();
        return info == null ? null : info.getMetadata();
    }

    // ---- RemoteMediaClient.Listener

    @Override
    public void onStatusUpdated() {
        refresh();
        if (postListener != null) {
            postListener.onStatusUpdated();
        }
    }

    @Override
    public void onMetadataUpdated() {
        refresh();
        if (postListener != null) {
            postListener.onMetadataUpdated();
        }
    }

    @Override
    public void onQueueStatusUpdated() {
        if (postListener != null) {
            postListener.onQueueStatusUpdated();
        }
    }

    @Override
    public void onPreloadStatusUpdated() {
        if (postListener != null) {
            postListener.onPreloadStatusUpdated();
        }
    }

    @Override
    public void onSendingRemoteMediaRequest() {
        if (postListener != null) {
            postListener.onSendingRemoteMediaRequest();
        }
    }

    @Override
    public void onAdBreakStatusUpdated() {
        if (postListener != null) {
            postListener.onAdBreakStatusUpdated();
        }
    }

    // ---- SessionManagerListener

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        attach(session);
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
        attach(null);
    }

    @Override
    public void onSessionEnding(CastSession session) {
        attach(null);
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        attach(null);
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        attach(session);
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
        attach(null);
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
        attach(null);
    }

    // ---- bindings

    public void bindViewVisibilityToMediaSession(View view, final int invisibleState) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                view.setVisibility(hasMedia(client) ? View.VISIBLE : invisibleState);
            }
        });
    }

    public void bindTextViewToMetadataOfCurrentItem(TextView view, final String key) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                MediaMetadata metadata = metadataOf(client);
                String text = metadata == null ? null : metadata.getString(key);
                ((TextView) view).setText(text == null ? "" : text);
            }
        });
    }

    public void bindProgressBar(ProgressBar view) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                ProgressBar bar = (ProgressBar) view;
                long duration = hasMedia(client) ? client.getStreamDuration() : 0;
                if (duration > 0) {
                    bar.setMax((int) duration);
                    bar.setProgress((int) client.getApproximateStreamPosition());
                } else {
                    bar.setMax(1);
                    bar.setProgress(0);
                }
            }

            @Override
            boolean followsProgress() {
                return true;
            }
        });
    }

    public void bindSeekBar(SeekBar view) {
        final boolean[] tracking = new boolean[1];
        view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking[0] = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking[0] = false;
                if (hasMedia(client) && !client.isLiveStream()) {
                    client.seek(seekBar.getProgress());
                }
            }
        });
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                if (tracking[0]) {
                    return;
                }
                SeekBar bar = (SeekBar) view;
                long duration = hasMedia(client) ? client.getStreamDuration() : 0;
                bar.setEnabled(duration > 0);
                if (duration > 0) {
                    bar.setMax((int) duration);
                    bar.setProgress((int) client.getApproximateStreamPosition());
                } else {
                    bar.setMax(1);
                    bar.setProgress(0);
                }
            }

            @Override
            boolean followsProgress() {
                return true;
            }
        });
    }

    public void bindTextViewToStreamPosition(TextView view, final boolean showPlaceholderForNoSession) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                TextView text = (TextView) view;
                if (hasMedia(client)) {
                    text.setText(DateUtils.formatElapsedTime(client.getApproximateStreamPosition() / 1000));
                } else {
                    text.setText(showPlaceholderForNoSession ? "--:--" : "");
                }
            }

            @Override
            boolean followsProgress() {
                return true;
            }
        });
    }

    public void bindTextViewToStreamDuration(TextView view) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                long duration = hasMedia(client) ? client.getStreamDuration() : 0;
                ((TextView) view).setText(duration > 0 ? DateUtils.formatElapsedTime(duration / 1000) : "");
            }
        });
    }

    public void bindViewToLoadingIndicator(View view) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                view.setVisibility(client != null && client.isBuffering() ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void bindImageViewToImageOfCurrentItem(ImageView view, int imageType, final View placeholderView) {
        bind(new ImageBinding(view, imageType) {
            @Override
            void showPlaceholder(boolean show) {
                if (placeholderView != null) {
                    placeholderView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void bindImageViewToImageOfCurrentItem(final ImageView view, int imageType, final int placeholderResId) {
        bind(new ImageBinding(view, imageType) {
            @Override
            void showPlaceholder(boolean show) {
                if (show && placeholderResId != 0) {
                    ((ImageView) view).setImageResource(placeholderResId);
                }
            }
        });
    }

    private abstract class ImageBinding extends Binding {
        private final int imageType;
        private Uri shown;

        ImageBinding(ImageView view, int imageType) {
            super(view);
            this.imageType = imageType;
        }

        abstract void showPlaceholder(boolean show);

        @Override
        void update(RemoteMediaClient client) {
            MediaMetadata metadata = hasMedia(client) ? metadataOf(client) : null;
            CastMediaOptions mediaOptions = castContext.getCastOptions().getCastMediaOptions();
            ImagePicker picker = mediaOptions != null && mediaOptions.getImagePicker() != null
                    ? mediaOptions.getImagePicker() : new ImagePicker();
            WebImage image = metadata == null ? null : picker.onPickImage(metadata, imageType);
            Uri uri = image == null ? null : image.getUrl();
            if (uri == null) {
                shown = null;
                showPlaceholder(true);
            } else if (!uri.equals(shown)) {
                shown = uri;
                ((ImageView) view).setImageURI(uri);
                showPlaceholder(false);
            }
        }
    }

    public void bindImageViewToPlayPauseToggle(final ImageView view, final Drawable playDrawable,
                                               final Drawable pauseDrawable, final Drawable stopDrawable,
                                               final View loadingIndicator, final boolean hideWhenStopped) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasMedia(client)) {
                    return;
                }
                if (client.isLiveStream() && stopDrawable != null && client.isPlaying()) {
                    client.stop();
                } else {
                    client.togglePlayback();
                }
            }
        });
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                if (!hasMedia(client)) {
                    view.setVisibility(hideWhenStopped ? View.INVISIBLE : View.VISIBLE);
                    view.setEnabled(false);
                } else {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(true);
                    if (client.isPlaying()) {
                        ((ImageView) view).setImageDrawable(client.isLiveStream() && stopDrawable != null ? stopDrawable : pauseDrawable);
                    } else {
                        ((ImageView) view).setImageDrawable(playDrawable);
                    }
                }
                if (loadingIndicator != null) {
                    loadingIndicator.setVisibility(client != null && client.isBuffering() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public void bindViewToSkipPrev(View view, final int invisibleState) {
        bindSingleItemSkip(view, invisibleState);
    }

    public void bindViewToSkipNext(View view, final int invisibleState) {
        bindSingleItemSkip(view, invisibleState);
    }

    private void bindSingleItemSkip(View view, final int invisibleState) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                // In this stub the view always gets invisibleState and stays disabled, whatever
                // the media. The Cast SDK enables it when the media queue has an item to move to.
                view.setVisibility(invisibleState);
                view.setEnabled(false);
            }
        });
    }

    public void bindViewToRewind(View view, final long skipStepMs) {
        bindSeekStep(view, -skipStepMs);
    }

    public void bindViewToForward(View view, final long skipStepMs) {
        bindSeekStep(view, skipStepMs);
    }

    private void bindSeekStep(View view, final long stepMs) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMedia(client) && !client.isLiveStream()) {
                    client.seek(client.getApproximateStreamPosition() + stepMs);
                }
            }
        });
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                view.setEnabled(hasMedia(client) && !client.isLiveStream());
            }
        });
    }

    public void bindImageViewToMuteToggle(ImageView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMedia(client)) {
                    client.setStreamMute(!(client.getMediaStatus() != null && client.getMediaStatus().isMute()));
                }
            }
        });
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                view.setEnabled(hasMedia(client));
                view.setSelected(client != null && client.getMediaStatus() != null && client.getMediaStatus().isMute());
            }
        });
    }

    public void bindViewToClosedCaption(View view) {
        bind(new Binding(view) {
            @Override
            void update(RemoteMediaClient client) {
                // In this stub the view always stays disabled and gets no click handler. The Cast
                // SDK enables it when the media offers text or audio tracks and opens a track
                // chooser on click.
                view.setEnabled(false);
            }
        });
    }

    public void bindViewToLaunchExpandedController(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastMediaOptions mediaOptions = castContext.getCastOptions().getCastMediaOptions();
                String className = mediaOptions == null ? null : mediaOptions.getExpandedControllerActivityClassName();
                if (className != null && hasMedia(client)) {
                    Intent intent = new Intent();
                    intent.setClassName(activity, className);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
