/*
 * Describes one analytics event as a flat set of string fields and turns it into a key/value map
 * for the Tag Manager data layer. Callers fill an EventBuilder. Its build() checks the event type,
 * borrows the screen name and category from GtmManager's current screen when they are unset, and
 * reads account and telco details from AppConfig, AuthRepository and the telco manager at that
 * moment. The built event has no setters: send() or push() copies its fields into a new map and
 * hands it to GtmManager.pushEvent, either at once or after the container loads. Events are
 * Serializable so GtmManager can keep the current screen event in a Bundle.
 */
package tv.accedo.astro.analytics.gtm;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.crash.CrashReporter;

/**
 * Only EventBuilder.build() creates instances, since the constructor is private; the nested
 * builder writes the private fields directly.
 */
public class GtmEvent implements Serializable {

    /**
     * Lets a GtmEvent saved by GtmManager.save be read back by GtmManager.restore while the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 8336500991597625534L;

    /**
     * Event type, such as userAction or openScreen; pushed under the data-layer key "event".
     */
    private String event;
    private String appDeviceId;
    private String screenName;
    private String eventCategory;
    private String eventAction;
    private String eventLabel;
    private String assetType;
    private String assetName;
    private String assetGuid;
    private String assetId;
    private String channelId;
    private String channelNumber;
    private String channelName;
    private String assetCategory;
    private String assetGenre;
    private String appUserId;
    private String contentType;
    /**
     * Pushed under the key onlineUserType rather than under its field name.
     */
    private String userType;
    private String userSearchTerms;
    /**
     * Copied from AppConfig.getCnValue() on every build.
     */
    private String tribeCountryCode;
    private String packageId;
    private String productId;
    private String entitlements;
    private String videoViewValue;
    private String bufferDuration;
    private String videoWatchDuration;
    private String userProfileId;
    private String telcoType;
    private String telcoPackageType;
    /**
     * -1 means no value. The type helpers on the builder set 0, and push() handles -1 in a
     * separate branch.
     */
    private int eventValue = -1;
    private String assetLanguage;

    /**
     * Pushes nothing: it only replaces GtmManager's current screen event, which later builds use
     * as the default screen name and category.
     */
    public static void sendEvent(String screenName, String screenCategory) {
        GtmManager.getInstance().setScreen(screenName, screenCategory);
    }

    /**
     * Each call returns a new builder, so unsent settings never carry over from one event into
     * another.
     */
    public static GtmEvent.EventBuilder builder() {
        return new GtmEvent.EventBuilder();
    }

    private GtmEvent() {}

    public String getScreenName() {
        return screenName;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    //推tag的地方
    public void send() {
        push(true);
    }

    /**
     * With inOrder true the map is pushed at once. With false it subscribes to GtmManager's
     * container subject, so the push waits until the container has loaded and is discarded if
     * loading fails.
     */
    public void push(boolean inOrder) {
        // A new map for every push, so a deferred push keeps exactly the values present when
        // push() ran.
        Map<String, Object> gtmEvent = new HashMap<>();
        putIfNotNull(gtmEvent, "event", event);
        putIfNotNull(gtmEvent, "appDeviceId", appDeviceId);
        putIfNotNull(gtmEvent, "screenName", screenName);
        putIfNotNull(gtmEvent, "eventCategory", eventCategory);
        putIfNotNull(gtmEvent, "eventAction", eventAction);
        putIfNotNull(gtmEvent, "eventLabel", eventLabel);
        putIfNotNull(gtmEvent, "assetType", assetType);
        putIfNotNull(gtmEvent, "assetName", assetName);
        putIfNotNull(gtmEvent, "assetGuid", assetGuid);
        putIfNotNull(gtmEvent, "assetId", assetId);
        putIfNotNull(gtmEvent, "channelId", channelId);
        putIfNotNull(gtmEvent, "channelNumber", channelNumber);
        putIfNotNull(gtmEvent, "channelName", channelName);
        putIfNotNull(gtmEvent, "assetGenre", assetGenre);
        putIfNotNull(gtmEvent, "assetCategory", assetCategory);
        putIfNotNull(gtmEvent, "appUserId", appUserId);
        putIfNotNull(gtmEvent, "contentType", contentType);
        putIfNotNull(gtmEvent, "onlineUserType", userType);
        putIfNotNull(gtmEvent, "userSearchTerms", userSearchTerms);
        putIfNotNull(gtmEvent, "tribeCountryCode", tribeCountryCode);
        putIfNotNull(gtmEvent, "packageId", packageId);
        putIfNotNull(gtmEvent, "productId", productId);
        putIfNotNull(gtmEvent, "entitlements", entitlements);
        putIfNotNull(gtmEvent, "videoViewValue", videoViewValue);
        putIfNotNull(gtmEvent, "bufferDuration", bufferDuration);
        putIfNotNull(gtmEvent, "videoWatchDuration", videoWatchDuration);
        putIfNotNull(gtmEvent, "userProfileId", userProfileId);
        putIfNotNull(gtmEvent, "telcoType", telcoType);
        putIfNotNull(gtmEvent, "telcoPackageType", telcoPackageType);
        putIfNotNull(gtmEvent, "assetLanguage", assetLanguage);

        // Example: an event built with only eventType("socialAction") keeps eventValue -1 and
        // takes the else branch. With userAction() the value is 0, and the integer 0 is pushed.
        if (eventValue != -1) {
            putIfNotNull(gtmEvent, "eventValue", eventValue);
        } else {
            putIfNotNull(gtmEvent, "eventValue", null);
        }
        GtmManager.getInstance().pushEvent(gtmEvent, inOrder);
    }

    private void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (key != null)
            map.put(key, value);
    }

    /**
     * Fluent, mutable builder in which every setter returns this. Content type, search terms,
     * product id and the three video fields start as "" rather than null, so those keys carry
     * empty strings unless they are set.
     */
    public static class EventBuilder {
        private String eventType;
        private String screenName;
        private String eventCategory;
        private String eventAction;
        private String eventLabel;
        private String assetType;
        private String assetName;
        private String assetGuid;
        private String assetId;
        private String appDeviceId;
        private String channelId;
        private String channelNumber;
        private String channelName;
        private String assetCategory;
        private String assetGenre;
        private String contentType = "";
        private String userSearchTerms = "";
        private String productId = "";
        private String telcoType;
        private String telcoPackageType;
        private String videoViewValue = "";
        private String bufferDuration = "";
        private String videoWatchDuration = "";
        /**
         * Set by excludeGoogleAnalytics(). When true, build() still resolves the screen-name
         * fallback but leaves the event's screenName null.
         */
        private boolean skipScreenName = false;
        /**
         * Stays -1 until a type helper or eventValue() sets it; eventType() alone leaves it
         * unchanged.
         */
        private int eventValue = -1;
        private String assetLanguage;

        /**
         * The fixed type helpers also set eventValue to 0, so events made through them carry a
         * numeric value unless eventValue() later overrides it.
         */
        public EventBuilder userAction() {
            this.eventType = "userAction";
            this.eventValue = 0;
            return this;
        }

        public EventBuilder timingAction() {
            this.eventType = "timingAction";
            this.eventValue = 0;
            return this;
        }

        /**
         * Package-private, so only code in this package, such as GtmManager's crash reporting, can
         * tag an event as crashAction.
         */
        EventBuilder crashAction() {
            this.eventType = "crashAction";
            this.eventValue = 0;
            return this;
        }

        /**
         * Sets the type and the screen name together. GtmManager.setScreen builds its
         * current-screen event through this.
         */
        public EventBuilder openScreen(String screenName) {
            this.eventType = "openScreen";
            this.screenName = screenName;
            this.eventValue = 0;
            return this;
        }

        /**
         * Accepts any string; build() replaces null or anything outside the five known types with
         * userAction.
         */
        public EventBuilder eventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public EventBuilder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public EventBuilder eventCategory(String eventCategory) {
            this.eventCategory = eventCategory;
            return this;
        }

        public EventBuilder eventAction(String eventAction) {
            this.eventAction = eventAction;
            return this;
        }

        public EventBuilder eventLabel(String eventLabel) {
            this.eventLabel = eventLabel;
            return this;
        }

        public EventBuilder assetType(String assetType) {
            this.assetType = assetType;
            return this;
        }

        public EventBuilder assetName(String assetName) {
            this.assetName = assetName;
            return this;
        }

        public EventBuilder assetGenre(String assetGenre) {
            this.assetGenre = assetGenre;
            return this;
        }

        public EventBuilder assetGuid(String assetGuid) {
            this.assetGuid = assetGuid;
            return this;
        }

        public EventBuilder assetId(String assetId) {
            this.assetId = assetId;
            return this;
        }

        public EventBuilder appDeviceId(String deviceId) {
            this.appDeviceId = deviceId;
            return this;
        }

        public EventBuilder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public EventBuilder channelNumber(String channelNumber) {
            this.channelNumber = channelNumber;
            return this;
        }

        public EventBuilder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public EventBuilder assetCategory(String assetCategory) {
            this.assetCategory = assetCategory;
            return this;
        }

        public EventBuilder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public EventBuilder userSearchTerms(String userSearchTerms) {
            this.userSearchTerms = userSearchTerms;
            return this;
        }

        public EventBuilder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public EventBuilder telcoType(String telcoType) {
            this.telcoType = telcoType;
            return this;
        }

        public EventBuilder telcoPackageType(String telcoPackageType) {
            this.telcoPackageType = telcoPackageType;
            return this;
        }

        public EventBuilder assetLanguage(String assetLanguage) {
            this.assetLanguage = assetLanguage;
            return this;
        }


        /**
         * Affects only the screen name; the event category still falls back to the current
         * screen's category.
         */
        public EventBuilder excludeGoogleAnalytics() {
            this.skipScreenName = true;
            return this;
        }

        /**
         * The only setter for videoViewValue, which otherwise stays "".
         */
        public EventBuilder markVideoViewed() {
            this.videoViewValue = "1";
            return this;
        }

        /**
         * Package-private; the from() copies use it so an unset -1 is carried over unchanged.
         */
        EventBuilder eventValue(int eventValue) {
            this.eventValue = eventValue;
            return this;
        }

        /**
         * Stored as decimal text, for example 1500 becomes "1500"; no unit conversion happens
         * here.
         */
        public EventBuilder bufferDuration(long bufferDuration) {
            this.bufferDuration = String.valueOf(bufferDuration);
            return this;
        }

        public EventBuilder videoWatchDuration(long videoWatchDuration) {
            this.videoWatchDuration = String.valueOf(videoWatchDuration);
            return this;
        }

        /**
         * Copies a built event's values into this builder, overwriting each chained field even
         * with null. productId, userSearchTerms and the video fields keep this builder's values,
         * and a null event changes nothing. If the source was built with excludeGoogleAnalytics(),
         * its screenName is null, so the next build() fills it from the current screen.
         */
        public EventBuilder from(GtmEvent gtmEvent) {
            if (gtmEvent != null) {
                this.eventType(gtmEvent.event)
                        .screenName(gtmEvent.screenName)
                        .eventCategory(gtmEvent.eventCategory)
                        .eventAction(gtmEvent.eventAction)
                        .eventLabel(gtmEvent.eventLabel)
                        .assetType(gtmEvent.assetType)
                        .assetName(gtmEvent.assetName)
                        .assetId(gtmEvent.assetId)
                        .assetGuid(gtmEvent.assetGuid)
                        .appDeviceId(gtmEvent.appDeviceId)
                        .channelId(gtmEvent.channelId)
                        .channelNumber(gtmEvent.channelNumber)
                        .channelName(gtmEvent.channelName)
                        .contentType(gtmEvent.contentType)
                        .assetCategory(gtmEvent.assetCategory)
                        .assetGenre(gtmEvent.assetGenre)
                        .eventValue(gtmEvent.eventValue)
                        .telcoPackageType(gtmEvent.telcoPackageType)
                        .telcoType(gtmEvent.telcoType)
                        .assetLanguage(gtmEvent.assetLanguage)
                        .assetGenre(gtmEvent.assetGenre);
            }
            return this;
        }

        /**
         * Copies another builder's raw fields. Build-time values such as the type fallback and the
         * screen defaults are present only if that builder has already been built, because build()
         * writes them back into its own fields.
         */
        public EventBuilder from(EventBuilder eventBuilder) {
            if (eventBuilder != null) {
                this.eventType(eventBuilder.eventType)
                        .screenName(eventBuilder.screenName)
                        .eventCategory(eventBuilder.eventCategory)
                        .eventAction(eventBuilder.eventAction)
                        .eventLabel(eventBuilder.eventLabel)
                        .assetType(eventBuilder.assetType)
                        .assetName(eventBuilder.assetName)
                        .assetId(eventBuilder.assetId)
                        .assetGuid(eventBuilder.assetGuid)
                        .appDeviceId(eventBuilder.appDeviceId)
                        .channelId(eventBuilder.channelId)
                        .channelNumber(eventBuilder.channelNumber)
                        .channelName(eventBuilder.channelName)
                        .assetCategory(eventBuilder.assetCategory)
                        .assetGenre(eventBuilder.assetGenre)
                        .contentType(eventBuilder.contentType)
                        .eventValue(eventBuilder.eventValue)
                        .telcoPackageType(eventBuilder.telcoPackageType)
                        .telcoType(eventBuilder.telcoType)
                        .assetLanguage(eventBuilder.assetLanguage)
                        .assetGenre(eventBuilder.assetGenre);

                // Assigned directly because excludeGoogleAnalytics() can only set the flag and cannot
                // clear it.
                this.skipScreenName = eventBuilder.skipScreenName;
            }
            return this;
        }

        /**
         * For a null or unknown type, records an IllegalArgumentException through CrashReporter
         * and returns false.
         */
        private boolean isValidType() {
            if (eventType != null &&
                    (eventType.equals("crashAction") ||
                            eventType.equals("openScreen") ||
                            eventType.equals("socialAction") ||
                            eventType.equals("timingAction") ||
                            eventType.equals("userAction"))) {
                return true;
            }
            CrashReporter.logException(new IllegalArgumentException("Event type is not one of the defined types, please use the ones in EventTypes class."));
            return false;
        }

        /**
         * Writes the type fallback and the screen defaults back into the builder. Building the
         * same builder twice therefore reuses the first defaults, even if the current screen has
         * changed. Example: with current screen Home in category Browse,
         * builder().userAction().build() yields screenName Home and eventCategory Browse.
         */
        public GtmEvent build() {
            if (!isValidType()) {
                this.eventType = "userAction";
            }

            if (screenName == null) {
                screenName = GtmManager.getInstance().getScreenName();
            }
            // Only null triggers the fallback; an empty string, as trackError passes, is kept.
            if (eventCategory == null) {
                eventCategory = GtmManager.getInstance().getScreenCategory();
            }

            GtmEvent gtmEvent = new GtmEvent();
            gtmEvent.event = eventType;
            if (!skipScreenName) {
                gtmEvent.screenName = screenName;
            }
            gtmEvent.eventCategory = eventCategory;
            gtmEvent.eventAction = eventAction;
            gtmEvent.eventLabel = eventLabel;
            gtmEvent.assetType = assetType;
            gtmEvent.assetName = assetName;
            gtmEvent.assetId = assetId;
            gtmEvent.assetGuid = assetGuid;
            gtmEvent.appDeviceId = appDeviceId;
            gtmEvent.channelId = channelId;
            gtmEvent.channelNumber = channelNumber;
            gtmEvent.channelName = channelName;
            gtmEvent.eventValue = eventValue;
            gtmEvent.contentType = contentType;
            gtmEvent.assetCategory = assetCategory;
            gtmEvent.assetGenre = assetGenre;
            gtmEvent.userSearchTerms = userSearchTerms;
            gtmEvent.productId = productId;

            // The country code, account fields and telco fields are read from global state at
            // build time, not at send time.
            gtmEvent.tribeCountryCode = AppConfig.getInstance().getCnValue();

            AppStateRepository appStateRepository = AuthRepository.getInstance();
            AuthorizationToken token = appStateRepository.getAuthorizationToken();
            // Account fields are filled only on a tablet with an authorization token; otherwise
            // packageId, userType, appUserId, entitlements and userProfileId stay null.
            if (appStateRepository.isTablet() && token != null) {
                gtmEvent.packageId = appStateRepository.getTokenString(token);
                gtmEvent.userType = appStateRepository.getDeviceId();
                gtmEvent.appUserId = appStateRepository.getUserId();
                gtmEvent.entitlements = token.getEntitlements();
                Profile profile = appStateRepository.getCurrentProfile();
                // A missing profile gives an empty string rather than null.
                gtmEvent.userProfileId = profile != null ? String.valueOf(profile.getId()) : "";
            }

            // an empty network operator name is sent as null
            TelkomselManager telkomselManager = TelkomselManager.getInstance();
            String networkOperatorName = telkomselManager.getNetworkOperatorName();
            // The carrier check wins over the operator name. While the telco manager reports its
            // own carrier, telcoType is that fixed carrier name whatever the operator string says;
            // otherwise the operator name is used as it stands.
            networkOperatorName = telkomselManager.isOnTelkomsel() ? "Telkomsel" : (TextUtils.isEmpty(networkOperatorName) ? null : networkOperatorName);
            gtmEvent.telcoType = networkOperatorName;
            // Holds a fixed package label only when the telco manager reports that package,
            // otherwise null.
            gtmEvent.telcoPackageType = telkomselManager.isOnVideoMax() ? "VideoMax" : null;
            gtmEvent.videoViewValue = videoViewValue;
            gtmEvent.bufferDuration = bufferDuration;
            gtmEvent.videoWatchDuration = videoWatchDuration;
            gtmEvent.assetLanguage = assetLanguage;

            return gtmEvent;
        }

        /**
         * Builds afresh on every call, so global state is read again, and then pushes in order.
         */
        public void send() {
            build().send();
        }
    }
}
