/*
 * Turns interface events such as menu taps, filters, banners, asset views, errors, ads, channel
 * actions, casting and video progress into GtmEvent builders and sends them. Most helpers start
 * from builder().userAction(), set the event action and label, and call send(), which builds with
 * the current screen defaults and pushes in order through GtmManager. Program and product details
 * are copied into the asset fields by shared helpers. The video progress helpers copy a caller's
 * builder so its asset fields repeat on every progress event. Banner clicks on products and
 * channels also call trackProgramViewedDetails, and trackError also writes an account log entry.
 */
package tv.accedo.astro.analytics.gtm;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONException;

import tv.accedo.astro.analytics.account.AccountLogger;
import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.HeroBannerProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.network.request.LogData;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.LogRepository2;

public class GtmUtils {

    /**
     * The menu, genre and language helpers differ only in the eventAction text; the tapped item
     * becomes the label.
     */
    public static void trackMenu(String item) {
        GtmEvent.builder()
                .userAction()
                .eventAction("Menu")
                .eventLabel(item)
                .send();
    }

    public static void trackGenreFilter(String item) {
        GtmEvent.builder()
                .userAction()
                .eventAction("Filter | Genres")
                .eventLabel(item)
                .send();
    }

    public static void trackLanguageFilter(String item) {
        GtmEvent.builder()
                .userAction()
                .eventAction("Filter | Languages")
                .eventLabel(item)
                .send();
    }

    /**
     * Example: MOVIE gives "Movies", SERIES or EPISODE give "TV Shows", and any other type falls
     * through to "".
     */
    public static String programTypeName(BaseProgram baseProgram) {
        String typeName = "";
        switch (baseProgram.getProgramType()) {
            case MOVIE :
                typeName = "Movies";
                break;
            case SERIES:
            case EPISODE:
                typeName = "TV Shows";
                break;
        }
        return typeName;
    }

    public static GtmEvent.EventBuilder programEventBuilder(BaseProgram baseProgram) {
        return applyProgramToEventBuilder(GtmEvent.builder(), baseProgram);
    }

    /**
     * With a null program the returned builder has no type. build() then reports the invalid type
     * and sends the event as userAction, with eventValue left at -1.
     */
    public static GtmEvent.EventBuilder programUserActionBuilder(BaseProgram baseProgram) {
        if (baseProgram != null) {
            return programEventBuilder(baseProgram)
                    .userAction()
                    .eventLabel(baseProgram.getTitle());
        }
        Log.e("", "GtmUtils.getProgramUserActionEventBuilder  baseProgram is null");
        return GtmEvent.builder();
    }

    /**
     * Products carry no genre or guid, so only the title, id and audio language fill the asset
     * fields.
     */
    public static GtmEvent.EventBuilder productUserActionBuilder(Product product) {
        if (product != null) {
            return GtmEvent.builder()
                    .userAction()
                    .eventLabel(product.getTitle())
                    .assetType("Special Collections")
                    .contentType("Video")
                    .assetName(product.getTitle())
                    .assetId(product.getId())
                    .assetLanguage(product.getAudioLanguage());
        }
        Log.e("", "GtmUtils.getProductUserActionEventBuilder  product is null");
        return GtmEvent.builder();
    }

    /**
     * With a program, the given builder is returned with its asset fields set, keeping earlier
     * settings such as userAction and eventAction.
     */
    public static GtmEvent.EventBuilder applyProgramToEventBuilder(GtmEvent.EventBuilder eventBuilder, BaseProgram baseProgram) {
        if (baseProgram != null) {
            return eventBuilder
                    .assetType(programTypeName(baseProgram))
                    .assetCategory("vod")
                    .contentType("Video")
                    .assetName(baseProgram.getTitle())
                    .assetGenre(baseProgram.getFirstGenreTag())
                    .assetGuid(baseProgram.getGuid())
                    .assetId(baseProgram.getId())
                    .assetLanguage(baseProgram.getAudioLanguageCode());
        }
        Log.e("", "GtmUtils.applyProgramToEventBuilder  baseProgram is null");
        return GtmEvent.builder();
    }

    /**
     * Example: a movie titled Dune sends eventAction View Asset, label Dune, assetType Movies and
     * assetCategory vod.
     */
    public static void trackViewAsset(BaseProgram baseProgram) {
        programUserActionBuilder(baseProgram)
                .eventAction("View Asset")
                .contentType("Video")
                .send();
    }

    public static void trackSuggested(BaseProgram baseProgram) {
        // baseProgram must be non-null, since its type is read before programUserActionBuilder's
        // null check; every type other than a movie is reported as TV Shows.
        if (baseProgram.getProgramType() == AppConstants.ProgramType.MOVIE) {
            programUserActionBuilder(baseProgram)
                    .eventAction("Suggested Movies")
                    .contentType("Video")
                    .send();
        } else {
            programUserActionBuilder(baseProgram)
                    .eventAction("Suggested TV Shows")
                    .contentType("Video")
                    .send();
        }
    }

    public static void trackWatch(BaseProgram baseProgram) {
        programUserActionBuilder(baseProgram)
                .eventAction("Watch")
                .send();
    }

    public static void trackWatchTrailer(BaseProgram baseProgram) {
        programUserActionBuilder(baseProgram)
                .eventAction("Watch Trailer")
                .send();
    }

    public static void trackSynopsis(BaseProgram baseProgram) {
        programUserActionBuilder(baseProgram)
                .eventAction("Synopsis")
                .send();
    }

    public static void trackBannerCampaign(Object data) {
        // Only a HeroBannerProgram supplies a title; any other object, or a null title, gives the
        // label "Campaign | ".
        String title = data instanceof HeroBannerProgram ? ((HeroBannerProgram) data).getBannerMainTitle() : null;
        title = title == null ? "" : title;
        // Campaign | <Campaign Name>
        GtmEvent.builder()
                .userAction()
                .eventAction("Banner")
                .eventLabel("Campaign | " + title)
                .contentType("Campaign")
                .send();
    }

    public static void trackBannerClick(Object data) {
        GtmEvent.EventBuilder eventBuilder = GtmEvent.builder()
                .userAction()
                .eventAction("Banner");
        if (data instanceof BaseProgram) {
            BaseProgram baseProgram = (BaseProgram) data;
            String title = baseProgram.getTitle();
            // Inside this branch, a HeroBannerProgram's banner title replaces the program title
            // for both assetName and the label.
            if (data instanceof HeroBannerProgram) {
                title = ((HeroBannerProgram) data).getBannerMainTitle();
            }
            // assetName is set after applyProgramToEventBuilder, so the banner title overrides the
            // program title written there. Example: a movie banner titled Sale gives the label
            // "Movies | Sale".
            applyProgramToEventBuilder(eventBuilder, baseProgram)
                    .assetName(title)
                    .eventLabel(programTypeName(baseProgram) + " | " + title).send();

        } else if (data instanceof Product) {
            Product product = ((Product) data);
            eventBuilder.eventLabel("Special Collections | " + product.getTitle())
                    .assetType("Special Collections")
                    .contentType("Video")
                    .assetCategory("vod")
                    .assetName(product.getTitle())
                    .assetId(product.getId())
                    .assetLanguage(product.getAudioLanguage())
                    .send();

            // Sends the same click to the second tracker with an empty id and genre and the
            // category vod.
            CleverTapEvents.trackProgramViewedDetails(product.getTitle(), "",
                    "", "vod", "Special Collections", product.getAudioLanguage());
        } else if (data instanceof ChannelItem) {
            ChannelItem channelItem = ((ChannelItem) data);
            // Example: channel id 101 named News gives the label "Channels | 101 - News".
            eventBuilder.eventLabel("Channels | " + channelItem.getChannelId() + " - " + channelItem.getChannelName())
                    .assetType("Channels")
                    .contentType("Video")
                    .assetCategory("linear")
                    .assetName(channelItem.getChannelName())
                    .assetGenre(channelItem.getGenre())
                    .assetId(channelItem.getChannelId())
                    .send();

            CleverTapEvents.trackProgramViewedDetails(channelItem.getChannelName(), (channelItem.getChannelId()),
                    channelItem.getGenre(), "linear", "Channels", "");
        } else {
            Log.e("GtmUtils", "invalid data type, cannot send banner event");
        }
    }

    /**
     * pageName is prefixed once and then used for both the openScreen event and the account log.
     * The empty event category keeps build() from filling in the current screen's category.
     */
    public static void trackError(String pageName, String message, LogRepository2 logRepository) {
        pageName = "Error Page | " + pageName;
        // Read from GtmManager's current screen. The openScreen event sent below does not change
        // it, since only setScreen updates it.
        String previousPageName = GtmManager.getInstance().getScreenName();
        // The shared LogData from GtmManager is reused, and its description is overwritten on each
        // call.
        LogData logData = GtmManager.getInstance().getLogData();
        logData.setDescription(message);
        // Error Page | <Page Name>
        GtmEvent.builder()
                .openScreen(pageName)
                .eventCategory("")
                .send();

        AccountLogger.logAccountEvent(logRepository,
                pageName,
                previousPageName,
                logData);
    }

    /**
     * Player error screen, "Error Page | <title>", with the error code and the user id in the label.
     */
    public static void trackPlayerError(String title, String errorCode, String userId) {
        // Error Page | <Error Title>
        GtmEvent.builder()
                .userAction()
                .screenName("Error Page | " + title)
                .eventCategory("Video Error")
                .eventAction("Video Error")
                .eventLabel(errorCode + " | " + userId)
                .send();
    }

    /**
     * Uses the same text as both the action and the label.
     */
    public static void trackAction(String action) {
        trackEvent(action, action);
    }

    /**
     * The category parameter is sent as eventAction, not eventCategory; eventCategory falls back
     * to the current screen's category.
     */
    public static void trackEvent(String category, String label) {
        GtmEvent.builder()
                .userAction()
                .eventAction(category)
                .eventLabel(label)
                .send();
    }

    /**
     * screenName is set before userAction(), which does not reset it, so the given screen
     * overrides the current-screen default.
     */
    public static void logAdEvent(String title, String currentScreenName, String action) {
        GtmEvent.builder()
                .screenName(currentScreenName)
                .userAction()
                .eventCategory("Video Ads Progress")
                .eventAction(title)
                .contentType("Video Ads")
                .eventLabel(action)
                .send();
    }

    public static void trackChannelAction(ChannelItem channelItem, String action) {
        // A null channel item sends nothing.
        if (channelItem != null) {
            // The event is skipped when the id or name is missing, because the label is built
            // as "<id> | <name>".
            if (channelItem.getChannelId() == null || channelItem.getChannelName() == null) {
                return;
            }

            // Example: id 101 and name News give the label "101 | News".
            GtmEvent.builder()
                    .userAction()
                    .eventAction(action)
                    .eventCategory("Video Action")
                    .eventLabel(channelItem.getChannelId() + " | " + channelItem.getChannelName())
                    .assetName(channelItem.getChannelName())
                    .assetType("Channels")
                    .assetGenre(channelItem.getGenre())
                    .assetCategory("linear")
                    .contentType("Video")
                    .assetId(channelItem.getChannelId())
                    .send();
        }
    }

    public static void trackChromecastAction(String action, String title, MediaInfo info) {
        // Requires custom data with a "type" key; otherwise nothing is sent.
        if (info != null && info.getCustomData() != null && info.getCustomData().has("type")) {
            // If any key read below is missing, getString or getInt throws JSONException, and the
            // whole event is dropped.
            try {
                // A null title falls back to programTitle from the custom data.
                if (title == null) {
                    title = info.getCustomData().getString("programTitle");
                }

                // type 0 marks linear content
                GtmEvent.builder()
                        .userAction()
                        .eventCategory("Chromecast Video Actions")
                        .eventAction(action)
                        .eventLabel(title)
                        .contentType("Video")
                        .assetType(info.getCustomData().getString("assetType"))
                        .assetName(info.getCustomData().getString("programTitle"))
                        .assetId(info.getCustomData().getString("programId"))
                        .assetGenre(info.getCustomData().getString("assetGenre"))
                        .assetCategory(info.getCustomData().getInt("type") == 0 ? "linear" : "vod")
                        .send();
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    public static void trackGeoBlock(String assetType, String assetName, String assetId, String assetGenre, String assetCategory) {
        // The registering state picks both the screen name and the category, overriding the
        // current-screen defaults.
        String screenName = AuthRepository.getInstance().isRegistering() ? "Recently Watched" : "Playlist Listing | Details";
        String category = AuthRepository.getInstance().isRegistering() ? "Recently Watched" : "Playlist Listing Details";
        GtmEvent.builder().userAction()
                .screenName(screenName)
                .eventCategory(category)
                .assetType(assetType)
                .assetName(assetName)
                .assetId(assetId)
                .assetGenre(assetGenre)
                .assetCategory(assetCategory)
                .eventAction("OK")
                .eventLabel("Geo Block")
                .contentType("Video")
                .send();
    }

    public static void trackVideoProgress(GtmEvent.EventBuilder eventBuilder, long videoWatchTime, String action) {
        // A new builder copies the caller's, so the caller's own category and action stay
        // untouched and it can be reused for later progress events. Example: trackVideoProgress(b,
        // 30000, "25%") sends category Video Progress, action 25% and videoWatchDuration "30000"
        // along with b's asset fields.
        new GtmEvent.EventBuilder()
                .from(eventBuilder)
                .eventCategory("Video Progress")
                .eventAction(action)
                .videoWatchDuration(videoWatchTime)
                .send();
    }

    public static void trackVideoResume(GtmEvent.EventBuilder eventBuilder) {
        // Same copy as trackVideoProgress but without a watch duration, so videoWatchDuration
        // stays "".
        new GtmEvent.EventBuilder().from(eventBuilder).eventCategory("Video Progress").eventAction("Video Resume Start").send();
    }
}
