/*
 * Wraps the Cast framework for the app: finding the current CastSession, building and loading
 * MediaInfo, stopping the receiver, sending analytics and custom messages, and placing the shared
 * mini controller over the screen. castVideo stores a weak reference to the calling context and
 * calls loadMedia, which shows a blocker dialog, registers remoteListener2 and starts the load.
 * The blocker is hidden either by remoteListener2, once the receiver reports a media session, or
 * by hideRunnable 20 s after a request is sent. Both paths forward to the caller's listener and
 * unregister remoteListener2. Lookups fall back to null, false, 50 or an empty string when there
 * is no session or no Play Services.
 */
package tv.accedo.astro.chromecast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.WebImage;
import com.tribe.mytribe.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import dagger.Lazy;

import org.json.JSONException;
import org.json.JSONObject;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * High level API to interact with Chromecast device.
 */
public class CastManager {
    /**
     * Created on the first getInstance call and returned from then on; the static fields below are
     * shared by every instance.
     */
    private static CastManager instance = null;
    /**
     * Kept static so the connection callbacks built in stopCasting can reach the client they
     * belong to.
     */
    private static GoogleApiClient castClient;
    /**
     * Set by castVideo and read later by remoteListener2 and hideRunnable; because it is weak the
     * activity can be collected, and every reader tolerates get() returning null.
     */
    private static WeakReference<Context> activityRef;

    /**
     * Filled by CastManagerInjector; syncPlaybackState does nothing while it is null.
     */
    public Lazy<UserListItemService> apiProvider;

    public static CastManager getInstance() {
        if (null == instance) {
            instance = new CastManager();
        }

        return instance;
    }

    /**
     * Field injection through the application component runs here, so BaseApplication and its
     * component must already exist when a CastManager is created.
     */
    public CastManager() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Reads the state from the shared CastContext through the application context, so no activity
     * is needed, and logs it before returning.
     */
    public int getCastState2() {
        int castState = CastContext.getSharedInstance(BaseApplication.getContext()).getCastState();
        Log.d("TL/CastUtil", "getCastState: " + castState);
        return castState;
    }

    public void onCastStateChanged(int newState) {
        Log.d("TL/CastUtil", "onCastStateChanged: " + newState);
    }

    /**
     * The item a screen hands over when it starts casting; it stays until the session ends.
     */
    private final CastMediaHolder mediaHolder = new CastMediaHolder();

    /**
     * Delegates to CastMediaHolder, which also resets the item's pending flag; item must not be
     * null because the holder calls setPending on it.
     */
    public void setCastItem(CastMediaItem item) {
        mediaHolder.setItem(item);
    }

    /**
     * Drops the cast item once the session has ended.
     */
    public void resetState() {
        mediaHolder.clear();
    }

    /**
     * Marks the held item as pending; does nothing when no item is set.
     */
    public void onExpandedControlsOpened() {
        mediaHolder.activate();
    }

    /**
     * True only when a session exists and reports connected; any exception during the lookup
     * yields false.
     */
    public static boolean isConnected(Context context) {
        try {
            CastSession session = getCastSession(context);
            if (null != session && session.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            //no op
        }
        return false;
    }

    /**
     * Checks if cast client has active media session.
     *
     * @return true if there is an active media session activated.
     */
    public static boolean hasMediaSession2(Context context) {
        // getCastSession already absorbs its own exceptions; here the session must be connected
        // and its remote client must report a media session.
        CastSession session = getCastSession(context);
        return (null != session && session.isConnected() && null != session.getRemoteMediaClient()
                && session.getRemoteMediaClient().hasMediaSession());
    }

    /**
     * Gets current cast session.
     *
     * @return current CastSession if connected, or null.
     */
    public static CastSession getCastSession(Context context) {
        // Returns null for a null context, missing Play Services, a null SessionManager, or any
        // exception while reaching the shared CastContext; callers treat null as not casting.
        if (context == null) {
            return null;
        }

        try {
            if (!isPlayServicesAvailable(context)) {
                return null;
            }

            SessionManager sessionmgr = CastContext.getSharedInstance(context).getSessionManager();

            if (null != sessionmgr) {
                return sessionmgr.getCurrentCastSession();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Starts playback: records the context, sends a Video Play analytics event from the media's
     * custom data, then hands the current session to loadMedia. currentPosition is passed through
     * to RemoteMediaClient.load as the start position.
     */
    public void castVideo(Context context, int currentPosition, MediaInfo mediaInfo, boolean autoPlay,
                          RemoteMediaClient.Listener remoteListener) {
        if (context == null) {
            return;
        }

        // activityRef is static, so this replaces the reference for every instance; the listener
        // and timeout read it after this method returns.
        this.activityRef = new WeakReference<Context>(context);

        // Without Play Services nothing is loaded and the stored reference is cleared again.
        if (!isPlayServicesAvailable(activityRef.get())) {
            activityRef.clear();
            return;
        }

        // The custom data is the JSON written by buildMediaInfo. A missing key throws
        // JSONException, which drops only this event and lets loading continue. Type 0 is tagged
        // linear and any other value vod.
        try {
            GtmEvent.builder().userAction().eventCategory("Chromecast Video Actions").eventAction("Video Play")
                    .eventLabel(mediaInfo.getCustomData().getString("programTitle")).contentType("Video")
                    .assetType(mediaInfo.getCustomData().getString("assetType"))
                    .assetName(mediaInfo.getCustomData().getString("programTitle"))
                    .assetId(mediaInfo.getCustomData().getString("programId"))
                    .assetGenre(mediaInfo.getCustomData().getString("assetGenre"))
                    .assetCategory(mediaInfo.getCustomData().getInt("type") == 0 ? "linear" : "vod").send();
        } catch (JSONException e) {
            //no op
        }

        CastSession session = getCastSession(context);
        loadMedia(context, currentPosition, autoPlay, mediaInfo, session, remoteListener);
    }

    /**
     * Does nothing unless a connected session with a RemoteMediaClient exists. Otherwise it shows
     * the blocker dialog, refreshes bookmarks when media is already playing, swaps in the caller's
     * listener and starts the load.
     */
    private void loadMedia(Context context, int currentPosition, boolean autoPlay,
                           MediaInfo mediaInfo, CastSession session,
                           RemoteMediaClient.Listener remoteListener) {
        if (session == null || context == null || !isConnected(context)) {
            return;
        }
        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();

        if (remoteMediaClient == null) {
            return;
        } else {
            //show blocker screen until the media is loaded.
            if (context instanceof BaseActivity) {
                showBlockerScreen(context);
            }

            // When the receiver already has a media session, bookmarks are refreshed before the
            // new load replaces it.
            if (hasMediaSession2(context)) {
                syncPlaybackState();
            }

            // Removing first keeps remoteListener2 registered only once even when castVideo is
            // called repeatedly. The caller's listener is never registered directly; it only
            // receives calls forwarded by remoteListener2.
            remoteMediaClient.removeListener(remoteListener2);
            this.remoteListener = remoteListener;
            remoteMediaClient.addListener(remoteListener2);
            remoteMediaClient.load(mediaInfo, autoPlay, currentPosition);
        }
    }

    /**
     * Caller-supplied listener; each loadMedia call replaces it, so only the latest caller gets
     * forwarded callbacks.
     */
    private RemoteMediaClient.Listener remoteListener = null;
    /**
     * Tracks one load: it is added in loadMedia and removed once the receiver reports a media
     * session or hideRunnable fires.
     */
    private RemoteMediaClient.Listener remoteListener2 = new RemoteMediaClient.Listener() {


        @Override
        public void onStatusUpdated() {
            // Every status update asks a navigation activity to open the expanded controls,
            // passing false, even before a media session exists.
            if (activityRef.get() != null && activityRef.get() instanceof BaseNavigationActivity) {
                ((BaseNavigationActivity) activityRef.get()).openExpandedControls(false);
            }
            // Status updates without a media session stop here. Once a session exists, the pending
            // timeout is cancelled so it cannot hide the blocker again or send the caller a second
            // onStatusUpdated.
            if (hasMediaSession2(activityRef.get())) {
                if (hideRunnable != null) {
                    // removeCallbacks drops every pending post of hideRunnable, including those
                    // posted by several requests.
                    handler.removeCallbacks(hideRunnable);
                }

                if (remoteListener != null) {
                    remoteListener.onStatusUpdated();
                }

                if (activityRef.get() != null && activityRef.get() instanceof BaseActivity) {
                    hideBlockerScreen(activityRef.get());
                }

                //Stop listening once the media session is active.
                try {
                    // Any failure here, such as the session being gone so getCastSession returns
                    // null, is ignored and the listener stays registered.
                    CastSession session = getCastSession(activityRef.get());
                    session.getRemoteMediaClient().removeListener(this);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onSendingRemoteMediaRequest() {
            // Each request sent posts a 20000 ms (20 s) timeout; if no media session is reported
            // before then, hideRunnable clears the blocker.
            handler.postDelayed(hideRunnable, 20000);
            if (remoteListener != null) {
                remoteListener.onSendingRemoteMediaRequest();
            }
        }

        @Override
        public void onAdBreakStatusUpdated() {

        }
    };

    /**
     * Bound to the looper of the thread that constructs CastManager, so hideRunnable runs on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Timeout path: hides the blocker, gives the caller an onStatusUpdated call and unregisters
     * remoteListener2. It does what the success path in onStatusUpdated does, but without checking
     * for a media session or opening expanded controls.
     */
    final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (activityRef.get() != null && activityRef.get() instanceof BaseActivity) {
                hideBlockerScreen(activityRef.get());
            }

            if (remoteListener != null) {
                remoteListener.onStatusUpdated();
            }

            if (remoteListener2 != null) {
                remoteListener2.onMetadataUpdated();
            }

            try {
                CastSession session = getCastSession(activityRef.get());
                session.getRemoteMediaClient().removeListener(remoteListener2);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Returns the stored authorization token, or the literal NO_MPX_TOKEN when there is none, so
     * the receiver always gets a non-null string.
     */
    public static String getMpxToken() {
        AuthorizationToken authToken = AuthRepository.getInstance().getAuthorizationToken();

        if (null != authToken && null != authToken.getToken()) {
            return authToken.getToken();
        }
        return "NO_MPX_TOKEN";
    }


    /**
     * Builds MediaInfo to load to cast.
     *
     * @return MediaInfo object built.
     */
    public static MediaInfo buildMediaInfo
    (
            String imageUrl,
            String titleStr,
            String assetId,
            String mpxToken,
            String uri,
            String duration,
            int type,
            String locale,
            String language,
            String assetGenre,
            String assetType,
            String programId,
            String deviceId
    ) {

        // Reduces the image URL to its src parameter and URL-decodes the title as UTF-8. If the
        // first step throws, the title is left undecoded as well, since the catch skips everything
        // after the failing call.
        try {
            imageUrl = ViewUtils.extractSrcParam(imageUrl);
            if (null != titleStr) {
                titleStr = URLDecoder.decode(titleStr, "UTF-8");
            }
        } catch (Exception e) {
            //no op
        }

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, titleStr);

        Uri mImageUri = Uri.parse(imageUrl);

        mediaMetadata.addImage(new WebImage(mImageUri));

        ThePlatformConfig config = AppConfig.getInstance().getThePlatformConfig();

        String feedURL = null;

        // The feed depends on type: 0 uses the all-stations feed and 2 uses the media-preview feed
        // on the media base without count=true. Any other value, such as 1, uses the paAll feed.
        // Each URL ends with a trailing &.
        if (type == 0) {
            feedURL = config.getTypes().getEntertainment() + config.getPid() + "/" + config.getAllStations().getPublicId() + "?count=true&lang=" + language + "&";
        } else if (type == 2) {
            feedURL = config.getTypes().getMedia() + config.getPid() + "/" + config.getMediaPreview().getPublicId() + "?lang=" + language + "&";
        } else {
            feedURL = config.getTypes().getEntertainment() + config.getPid() + "/" + config.getPaAll().getPublicId() + "?count=true&lang=" + language + "&";
        }

        // If a put throws JSONException, the object keeps the keys added so far and is still
        // attached to the MediaInfo.
        JSONObject customData = null;
        try {
            //custom data for extra fields
            String account = AppConfig.getInstance().getThePlatformConfig().getAccount();
            customData = new JSONObject();

            // castVideo, getMediaType and trackCastEvent read these keys back from the session's
            // MediaInfo; type is stored as a number.
            customData.put("assetID", assetId);
            customData.put("mpxToken", mpxToken);
            customData.put("type", type);
            customData.put("feedURL", feedURL);
            customData.put("mpxAccount", account);
            customData.put("assetGenre", assetGenre);
            customData.put("assetType", assetType);
            customData.put("programId", programId);
            customData.put("programTitle", titleStr);
            customData.put("chromecastDeviceID", deviceId);

            // Live casts also get a schedule URL covering now to three hours ahead: 3 * 60 * 60 *
            // 1000 = 10,800,000 ms, so a start of 1,000,000 gives a byListingTime range of
            // 1000000~11800000.
            if (type == 0) {
                long startTime = System.currentTimeMillis();
                long endTime = startTime + 3 * 60 * 60 * 1000;
                String allChannelScheduleUrl = config.getTypes().getEntertainment() + config.getPid() + "/" + config.getChannelsSchedule().getPublicId() + "?count=true&lang=" + language + "&byListingTime=" + startTime + "~" + endTime + "&gzip=true&";
                customData.put("allChannelSchedule", allChannelScheduleUrl);
            }

        } catch (JSONException e) {
        }
        // For example "90" becomes 90000 ms; null or empty gives 0, and a non-numeric string
        // leaves 0 through the catch. The 1000L factor makes the product a long, so large second
        // counts do not overflow int.
        long streamDuration = 0;
        try {
            // The duration comes in seconds; the receiver takes milliseconds.
            streamDuration = Integer.parseInt(duration == null || duration.equals("") ? "0" : duration) * 1000L;
        } catch (NumberFormatException e) {
            // no-op
        }

        // A null or empty uri becomes the literal string contentUrl.
        uri = (null == uri || uri.equals("")) ? "contentUrl" : uri;

        // Type 0 is sent as a live stream and every other type as buffered; the content type is
        // always video/mp4.
        return new MediaInfo.Builder(uri)
                .setStreamType(type == 0 ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(mediaMetadata)
                .setCustomData(customData)
                .setStreamDuration(streamDuration)
                .build();

    }

    /**
     * Checks if Play Services is available or not.
     *
     * @return true if Play services is installed and available, false otherwise.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        // A null context counts as unavailable, so callers can pass a weak reference's get()
        // result directly.
        if (context == null) {
            return false;
        }

        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) ? true : false;
    }

    /**
     * Stops the current cast session.
     */
    public static void stopCasting(Context context) {
        // Returns early unless there is a session with a device. When there is no media, no custom
        // data or no queued item, a plain Chromecast Off event is sent; otherwise Video Stop and
        // Chromecast Off are tracked with the current MediaInfo.
        CastSession session = getCastSession(context);
        if (null == session || session.getCastDevice() == null || context == null) {
            return;
        }

        if (session.getRemoteMediaClient() == null || session.getRemoteMediaClient().getMediaInfo() == null
                || session.getRemoteMediaClient().getMediaInfo().getCustomData() == null
                || session.getRemoteMediaClient().getMediaStatus().getQueueItemCount() == 0) {
            GtmEvent.builder().userAction().eventCategory("Chromecast Video Actions")
                    .eventAction("Chromecast Button")
                    .eventLabel("Chromecast | Off")
                    .send();
        } else {
            MediaInfo mediaInfo = session.getRemoteMediaClient().getMediaInfo();
            GtmUtils.trackChromecastAction("Video Stop", null, mediaInfo);
            GtmUtils.trackChromecastAction("Chromecast Button", "Chromecast | Off", mediaInfo);
        }

        try {

            // Stopping uses a separate GoogleApiClient bound to the session's device. Once it
            // connects, onConnected stops the receiver application and disconnects, so the stop
            // happens after this method has returned.
            Cast.CastOptions.Builder builder = Cast.CastOptions.builder(session.getCastDevice(), new Cast.Listener() {
            });

            CastManager.castClient = new GoogleApiClient.Builder(context)
                    .addApi(Cast.API, builder.build())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                            try {
                                if(castClient != null) {
                                    Cast.CastApi.stopApplication(castClient);
                                    castClient.disconnect();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }

                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }

                    })
                    .build();
            castClient.connect();


        } catch (Exception e) {

        }
    }

    /**
     * Returns the type stored by buildMediaInfo, read as a string and parsed. It returns 50 when
     * there is no session, no media, no custom data or no type key, and on any exception such as
     * an unparsable value.
     */
    public static int getMediaType(Context context) {
        try {
            CastSession session = getCastSession(context);
            if (session != null) {
                if (session.getRemoteMediaClient() != null && session.getRemoteMediaClient().getMediaInfo() != null) {
                    JSONObject customData = session.getRemoteMediaClient().getMediaInfo().getCustomData();
                    if (customData == null || !customData.has("type")) {
                        return 50;
                    }
                    return Integer.parseInt(customData.getString("type"));
                }
            }
        } catch (Exception e) {
            //no op
        }
        return 50;
    }

    /**
     * Types 50 and 0 count as linear, 1 and 2 do not, and any other value or exception also counts
     * as linear. For example, media stored with type 1 gives false, while having no session gives
     * 50 and so true.
     */
    public static boolean isLinearPlayback(Context context) {
        try {
            int type = getMediaType(context);
            if (type == 50) {
                return true;
            }
            switch (type) {
                case 0:
                    return true;//Linear

                case 1:
                    return false;//Vod

                case 2:
                    return false;//Vod
            }
        } catch (Exception e) {
            return true;
        }
        return  true;
    }

    /**
     * Shows a ProgressDialogFragment under the tag chromecastBlockerScreen; the tag lookup means a
     * second call adds nothing while one is showing. Contexts that are not a BaseActivity, and any
     * exception, leave the screen unchanged.
     */
    public static void showBlockerScreen(Context context) {

    	try {
    		if (!(context instanceof BaseActivity)) {
                return;
            }

            BaseActivity activity = (BaseActivity) context;

    		if (activity == null) {
                return;
            }

            if (!isPlayServicesAvailable(activity)) {
                return;
            }
            
            FragmentManager mgr = activity.getSupportFragmentManager();

            if (mgr != null && mgr.findFragmentByTag("chromecastBlockerScreen") == null) {
                ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
                dialog.show(mgr, "chromecastBlockerScreen");
            }
        } catch (Exception e) {
            //no op
        }
    }

    /**
     * Finds the dialog by the same tag as showBlockerScreen. dismissAllowingStateLoss lets this
     * run even after the activity has saved its state, which matters because the listener and the
     * timeout call it asynchronously.
     */
    public static void hideBlockerScreen(Context context) {

		try {
			if (!(context instanceof BaseActivity)) {
                return;
            }

            BaseActivity activity = (BaseActivity) context;


	    	if(activity == null)
	            return;

	        FragmentManager mgr = activity.getSupportFragmentManager();

	        if(mgr != null && mgr.findFragmentByTag("chromecastBlockerScreen") != null) {
                DialogFragment dialog = (DialogFragment) mgr.findFragmentByTag("chromecastBlockerScreen");
                dialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            //no op
        }
    }

    /**
     * Puts Cast player mini controller as an overlay view to current screen.
     */
    public static void showOverlay(Context context) {
        // Does nothing on AccountActivity or ExpandedControlsActivity screens.
        if(!isPlayServicesAvailable(context) || context == null) {
            return;
        }

        if(context instanceof AccountActivity || context instanceof ExpandedControlsActivity) {
            return;
        }

        final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // The shared miniControllerView goes into the application-level WindowManager as a
        // full-width, bottom-aligned TYPE_TOAST window. It takes no focus and lets touches outside
        // it reach the windows behind.
        LayoutParams wmlp = new LayoutParams();
        wmlp.type = LayoutParams.TYPE_TOAST;
        wmlp.format = PixelFormat.RGBA_8888;
        wmlp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_ALT_FOCUSABLE_IM | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmlp.width = LayoutParams.MATCH_PARENT;
        wmlp.height = LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.BOTTOM;

        // Failures from addView, such as the view already being attached, are ignored.
        try
        {
            if (null != BaseNavigationActivity.miniControllerView)
            {
                wm.addView(BaseNavigationActivity.miniControllerView, wmlp);
                BaseNavigationActivity.miniControllerView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){

        }
        if (context instanceof Activity) {
            // Mode 3 neither forces nor blocks shrinking, so the window shortens only while a
            // connected session has queued media.
            adjustWindowLayout((Activity) context, 3);
        }
    }


    /**
     * Removes Cast player mini controller from current screen, if displayed.
     */
    public static void hideOverlay(Context context) {
        if(!isPlayServicesAvailable(context) || context == null) {
            return;
        }

        // The view is hidden before removal; any failure, such as it not being attached, is
        // ignored.
        try {
            final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            View currentView = BaseNavigationActivity.miniControllerView;

            if(null != currentView) {
                currentView.setVisibility(View.GONE);
                wm.removeViewImmediate(currentView);
            }
        } catch (Exception e) {
            //no op
        }

        if(context instanceof Activity) {
            // After removal the window goes back to full height unless a connected session still
            // has queued media.
            adjustWindowLayout((Activity)context, 3);
        }
    }

    /**
     * Adjusts the window height to leave room for the mini controller while media is queued.
     */
    public static void adjustWindowLayout(Activity activity, int softInputAdjust) {
        // softInputAdjust picks the mode: 2 forces the shortened height, and 1 never shortens but
        // still restores full height in the other branch. Other values, such as 3, shorten only
        // while a connected session has queued media.
        if (activity == null || !isPlayServicesAvailable(activity)) {
            return;
        }

        if (activity instanceof AccountActivity  || activity instanceof ExpandedControlsActivity){
            return;
        }
        try {
            Window w = activity.getWindow();
            Point p = new Point();

            w.getWindowManager().getDefaultDisplay().getSize(p);
            // Top gravity keeps a shortened window at the top, leaving the gap at the bottom where
            // the overlay sits.
            w.setGravity(Gravity.TOP);

             // Example: on a 1920 px display with miniControllerHeight still 0, the height is 1920
             // - 144 = 1776 px; with miniControllerHeight 200 it is 1720 px. A null remote client
             // or media status throws here, and the catch leaves the layout unchanged.
             if ((isConnected(activity) && getCastSession(activity).getRemoteMediaClient().getMediaStatus().getQueueItemCount()>0)
                     || softInputAdjust == 2 ) {
                int windowHeight = p.y - 144;
                if (BaseNavigationActivity.miniControllerHeight > 0) {
                    windowHeight = p.y - BaseNavigationActivity.miniControllerHeight;
                }

                // setLayout is skipped when the height already matches.
                if (w.getAttributes().height != windowHeight && softInputAdjust != 1) {
                    w.setLayout(w.getAttributes().width, windowHeight);
                }
             } else {
                w.setLayout(w.getAttributes().width, LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {

        }
    }

    public static void trackCastEvent(Activity activity,String eventName,String eventValue) {
        CastSession session = getCastSession(activity);
        if (null == session || null == session.getCastDevice()) {
            return;
        }

        // Without media, custom data or a queued item, only the exact name "Close  Button" (two
        // spaces) is reported, with the name also used as the label. Otherwise the full asset
        // event is sent, labelled with eventValue or, when that is null, the program title.
        if (
            session.getRemoteMediaClient() == null ||
            session.getRemoteMediaClient().getMediaInfo() == null ||
            session.getRemoteMediaClient().getMediaInfo().getCustomData() == null ||
            session.getRemoteMediaClient().getMediaStatus().getQueueItemCount() == 0) {

            if("Close  Button".equals(eventName)){
                GtmEvent.builder().userAction().eventCategory("Chromecast Video Actions")
                        .eventAction(eventName)
                        .eventLabel(eventName)
                        .send();
            }

        } else {
            MediaInfo mInfo = session.getRemoteMediaClient().getMediaInfo();

            // Media without a type key is not tracked at all.
            if (mInfo.getCustomData().has("type")) {
                try {
                    String eventVal = (eventValue == null)?
                            mInfo.getCustomData().getString("programTitle") : eventValue;
                    GtmEvent.builder().userAction().eventCategory("Chromecast Video Actions").eventAction(eventName)
                            .eventLabel(eventVal).contentType("Video")
                            .assetType(mInfo.getCustomData().getString("assetType"))
                            .assetName(mInfo.getCustomData().getString("programTitle"))
                            .assetId(mInfo.getCustomData().getString("programId"))
                            .assetGenre(mInfo.getCustomData().getString("assetGenre"))
                            .assetCategory(mInfo.getCustomData().getInt("type") == 0 ? "linear" : "vod").send(); // if live
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty string when there is no session, no device or no device id; the session is
     * looked up again for each check.
     */
    public static String getDeviceId2(Context context) {

        CastSession session = getCastSession(context);
        if (null == session || null == session.getCastDevice()) {
            return "";
        }

        return getCastSession(context).getCastDevice().getDeviceId() == null ? "" : getCastSession(context).getCastDevice().getDeviceId();
    }


    /**
     * Sends a JSON object holding chromecastDeviceID to the receiver; the id is empty when
     * getDeviceId2 finds no device.
     */
    public static void sendDeviceId(Context context) {

        if(context == null || getCastSession(context) == null)
            return;

        try {

            JSONObject obj = new JSONObject();

            obj.put("chromecastDeviceID", CastManager.getDeviceId2(context));

            sendMessage2(context, obj);

        }catch (Exception e){
        }



    }

    /**
     * The namespace comes from the cast_namespace string resource and the payload is the JSON
     * text; any send failure is ignored.
     */
    public static void sendMessage2(Context context, JSONObject msg) {
        if(context == null || getCastSession(context) == null) {
            return;
        }

        try {

            getCastSession(context).sendMessage(context.getResources().getString(R.string.cast_namespace), msg.toString());
        } catch (Exception e) {
            //no op
        }
    }

    /**
     * Both lifecycle hooks only refresh bookmarks; they do not touch the cast session.
     */
    public void onResume() {
        syncPlaybackState();
    }

    public void onPause() {
        syncPlaybackState();
    }

    /**
     * Asks BookmarkRepository to refresh through the injected service only when apiProvider and
     * its value exist and the user is logged in or auth is ready.
     */
    private void syncPlaybackState() {
        if (apiProvider != null && apiProvider.get() != null && (AuthRepository.getInstance().isLoggedIn() || AuthRepository.getInstance().isReady())) {
            BookmarkRepository.getInstance().requestRefresh(apiProvider.get());
        }
    }
    
    /**
     * Same type mapping as isLinearPlayback, but package-private.
     */
    static boolean isLinearPlaybackSafe(Context context) {
        try {
            int type = CastManager.getMediaType(context);
            if (type == 50) {
                return true;
            }
            switch (type) {
                case 0:
                    return true;//Linear

                case 1:
                    return false;//Vod

                case 2:
                    return false;//Vod
            }
        } catch (Exception e) {
            return true;
        }
        return  true;
    }

    public static void release () {
    }
}
