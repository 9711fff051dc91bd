/*
 * Builds property maps for sign-in, registration, program views, media playback, subscriptions and
 * vouchers. Each map is pushed as a CleverTap event or as a profile update on the instance from
 * BaseNavigationActivity. Profile pushes read the current profile and authorization token from
 * AuthRepository, and settings from AppConfig and CmsService. Several methods return without
 * pushing anything when there is no current profile. Registration outcomes go to FacebookEvents
 * before the CleverTap event, and no state is kept between calls.
 */
package tv.accedo.astro.analytics.clevertap;

import com.clevertap.android.sdk.CleverTapAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import tv.accedo.astro.analytics.facebook.FacebookEvents;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.clevertap.MediaEvent;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

public class CleverTapEvents {

    /**
     * Completed and incomplete sign-ins share the "Signed In" event name and differ only in the
     * Action property.
     */
    public static void trackSignInComplete() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Action", "Complete");
        BaseNavigationActivity.getCleverTapInstance().event.push("Signed In", props);
    }

    public static void trackSignInIncomplete() {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Action", "Not Completed");
        BaseNavigationActivity.getCleverTapInstance().event.push("Signed In", props);
    }

    public static void trackRegistrationComplete() {
        // The Facebook success log returns early when no current profile exists, but the CleverTap
        // event below is pushed either way.
        FacebookEvents.logRegistrationSuccess();

        HashMap<String, Object> props = new HashMap<>();
        props.put("Action", "Complete");
        BaseNavigationActivity.getCleverTapInstance().event.push("Registered", props);
    }

    public static void trackRegistrationIncomplete() {
        FacebookEvents.logRegistrationFailure();

        HashMap<String, Object> props = new HashMap<>();
        props.put("Action", "Not Completed");
        BaseNavigationActivity.getCleverTapInstance().event.push("Registered", props);
    }

    /**
     * Null email and phone are sent as empty strings. They are written under both the plain keys
     * and the "Profile"-prefixed keys.
     */
    public static void pushUserProfile(String email, String language) {
        Profile profile = AuthRepository.getInstance().getCurrentProfile();
        if (profile == null) {
            return;
        }

        String phone = profile.getMobileNumber();
        HashMap<String, Object> props = new HashMap<>();
        props.put("Name", profile.getName());
        props.put("Identity", String.valueOf(profile.getId()));
        props.put("Email", email != null ? email : "");
        props.put("Phone", phone != null ? phone : "");

        props.put("Profile Name", profile.getName());
        props.put("Profile Email", email != null ? email : "");
        props.put("Profile Phone", phone != null ? phone : "");

        // The Language property is the CMS string found under the given language key, not the key
        // itself.
        props.put("Language", CmsService.getInstance().getString(language));

        AuthorizationToken token = AuthRepository.getInstance().getAuthorizationToken();
        String msisdn = "";
        // The MSISDN stays an empty string unless the token, its user and the MSISDN are all
        // present.
        if (token != null && token.getUser() != null && token.getUser().getMsisdn() != null) {
            msisdn = String.valueOf(token.getUser().getMsisdn());
        }
        props.put("User MSISDN", msisdn != null ? msisdn : "");

        props.put("Profile Region", AppConfig.getInstance().getCountryCode());
        // "User Type" is filled with whatever AuthRepository returns as the device id.
        props.put("User Type", AuthRepository.getInstance().getDeviceId());

        // Each messaging flag is the value AppConfig reports for that content type name.
        props.put("MSG-email", AppConfig.getInstance().isContentTypeEnabled("email"));
        props.put("MSG-sms", AppConfig.getInstance().isContentTypeEnabled("sms"));
        props.put("MSG-push", AppConfig.getInstance().isContentTypeEnabled("push"));

        String subscription = AuthRepository.getInstance().getTokenString(token);
        // Subscription is put in the map only when getTokenString returns non-null.
        if (subscription != null) {
            props.put("Subscription", subscription);
        }

        // Scalar properties go in one profile push, and entitlements follow in a separate
        // multi-value call.
        BaseNavigationActivity.getCleverTapInstance().profile.push(props);

        // Entitlements
        if (token != null && token.getEntitlements() != null) {
            // Entitlements arrive as one pipe-separated string. For example, "A|B|" splits to
            // ["A","B"], because Java's split drops trailing empty strings.
            String[] pieces = token.getEntitlements().split("\\|");
            ArrayList<String> entitlements = new ArrayList<>(pieces.length);
            entitlements.addAll(Arrays.asList(pieces));
            BaseNavigationActivity.getCleverTapInstance().profile.setMultiValuesForKey("Entitlements", entitlements);
        }
    }

    /**
     * With no user profile, CleverTap's own ID is used as the identity.
     */
    public static void pushAnonymousProfile(String language) {
        CleverTapAPI instance = BaseNavigationActivity.getCleverTapInstance();
        HashMap<String, Object> props = new HashMap<>();
        props.put("Identity", instance.getCleverTapID());
        props.put("Profile Region", AppConfig.getInstance().getCountryCode());
        props.put("Language", CmsService.getInstance().getString(language));

        instance.profile.push(props);
    }

    /**
     * Pushes only identity, phone and MSISDN, a subset of pushUserProfile, and nothing at all
     * without a current profile.
     */
    public static void pushPhoneProfile() {
        Profile profile = AuthRepository.getInstance().getCurrentProfile();
        String phone;

        HashMap<String, Object> props = new HashMap<>();
        if (profile == null) {
            return;
        } else {
            phone = profile.getMobileNumber();
            props.put("Identity", String.valueOf(profile.getId()));
            props.put("Profile Phone", phone != null ? phone : "");
            props.put("Phone", phone != null ? phone : "");
        }

        AuthorizationToken token = AuthRepository.getInstance().getAuthorizationToken();
        String msisdn = "";
        if (token != null && token.getUser() != null && token.getUser().getMsisdn() != null) {
            msisdn = String.valueOf(token.getUser().getMsisdn());
        }
        props.put("User MSISDN", msisdn != null ? msisdn : "");

        BaseNavigationActivity.getCleverTapInstance().profile.push(props);
    }

    /**
     * Category is always "vod". Language is added only when the program reports languages, so the
     * key may be absent.
     */
    public static void trackProgramViewed(BaseProgram program) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Name", program.getTitle());
        props.put("GUID", program.getGuid());
        props.put("Genre", program.getFirstGenreTag());
        props.put("Program Type", GtmUtils.programTypeName(program));
        props.put("Category", "vod");
        if (program.hasLanguages()) {
            props.put("Language", program.getAudioLanguageCode());
        }

        BaseNavigationActivity.getCleverTapInstance().event.push("Viewed Program Detail", props);
    }

    /**
     * Unlike trackProgramViewed, Language is always present and sent as an empty string when null.
     * The caller supplies category and program type directly.
     */
    public static void trackProgramViewedDetails(String name, String guid, String genre, String category, String programType, String language) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Name", name);
        props.put("GUID", guid);
        props.put("Genre", genre);
        props.put("Program Type", programType);
        props.put("Category", category);
        props.put("Language", language != null ? language : "");
        BaseNavigationActivity.getCleverTapInstance().event.push("Viewed Program Detail", props);
    }

    public static void trackMediaEvent(String eventName, MediaEvent mediaEvent) {

        HashMap<String, Object> props = new HashMap<>();

        // The raw name is kept if decoding fails. For example, "Big%20Show" becomes "Big Show",
        // while a malformed escape such as a trailing "%" throws IllegalArgumentException and
        // leaves the name unchanged.
        String name = mediaEvent.getName();
        try {
            name = URLDecoder.decode(mediaEvent.getName(), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        props.put("Name", name);
        props.put("GUID", mediaEvent.getGuid());
        props.put("Genre", mediaEvent.getGenre());
        props.put("Program Type", mediaEvent.getProgramType());
        props.put("Category", mediaEvent.getCategory());
        props.put("Language", mediaEvent.getLanguage());

        // The event name comes from the caller, so one method serves every media event type with
        // the same six properties.
        BaseNavigationActivity.getCleverTapInstance().event.push(eventName, props);
    }

    public static void trackSubscription(Subscription subscription) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("Sub ID", subscription.getId());
        props.put("Status", subscription.getStatus());
        // The pattern expects timestamps with milliseconds and a numeric zone offset such as
        // +0800.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            // If either timestamp fails to parse, neither date is added, because both puts follow
            // both parses. The event is still pushed without dates.
            Date startDate = format.parse(subscription.getStartDatetime());
            Date endDate = format.parse(subscription.getEndDatetime());
            props.put("Date Start", startDate);
            props.put("Date End", endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        props.put("Package ID", subscription.getPackage().getId());
        props.put("Package Type", subscription.getPackage().getType());
        props.put("Package Name", subscription.getPackage().getName());
        props.put("Package Region", subscription.getPackage().getCountryCode());

        BaseNavigationActivity.getCleverTapInstance().event.push("Subscription Found", props);
    }

    public static void trackNoSubscription() {
        // Pushed with no properties.
        BaseNavigationActivity.getCleverTapInstance().event.push("No Subscription");
    }

    public static void trackIncompleteVideoCount(int faultCount) {
        Profile profile = AuthRepository.getInstance().getCurrentProfile();
        // Without a current profile nothing is recorded. Otherwise the count is stored on the
        // profile rather than sent as an event.
        if (profile == null) return;
        HashMap<String, Object> props = new HashMap<>();
        props.put("Identity", String.valueOf(profile.getId()));
        props.put("Incomplete Video Count", faultCount);

        BaseNavigationActivity.getCleverTapInstance().profile.push(props);
    }

    public static void trackNonSubscriberProfile() {
        // Removes the Subscription property from the profile rather than pushing an empty value.
        BaseNavigationActivity.getCleverTapInstance().profile.removeValueForKey("Subscription");
    }

    public static void trackVoucherEntered(String number, String success) {
        Profile profile = AuthRepository.getInstance().getCurrentProfile();
        if (profile == null) return;

        HashMap<String, Object> params = new HashMap<>();

        params.put("Identity", String.valueOf(profile.getId()));
        // The number goes through AuthUtils.md5Hex, so only the resulting hex string is placed in
        // the map.
        String hashedNumber = AuthUtils.md5Hex(number);
        params.put("Number", hashedNumber);
        params.put("Success", success);
        BaseNavigationActivity.getCleverTapInstance().event.push("Voucher Entered", params);
    }

    public static void trackViewOnboarding() {
        // Pushed with no properties.
        BaseNavigationActivity.getCleverTapInstance().event.push("View Onboarding");
    }
}
