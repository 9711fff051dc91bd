/*
 * Static text helpers with no state of their own. They convert program ids between plain,
 * urn:program:guid:(...) and URL forms, and format durations and relative-time labels. They also
 * fill subscription templates, de-duplicate and capitalize strings, and generate device-based
 * email addresses and ids. Relative-time words come from BaseActivity translations and package
 * names from CmsService, while the email helpers hash through AuthUtils.md5Hex.
 */
package tv.accedo.astro.common.utils;

import android.content.Context;

import com.tribe.mytribe.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.service.config.CmsService;

public class StringUtils {
    public static String getLastPathSegment(String path) {
        if (path != null) {
            // lastIndexOf gives -1 when there is no slash, so +1 returns the whole string.
            // "a/b/c.mp4" gives "c.mp4", and a trailing slash gives "".
            return path.substring(path.lastIndexOf("/") + 1);
        } else {
            return null;
        }
    }

    public static String formatDuration(int seconds) {
        final StringBuilder mFormatBuilder = new StringBuilder();
        final Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // totalSeconds holds the minutes past the full hour. For 3725 seconds this is 62 % 60 = 2,
        // with 1 hour, formatted as "1h 02min"; 59 seconds gives "00min".
        int totalSeconds = seconds / 60 % 60;
        int hours = seconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%dh %02dmin", hours, totalSeconds).toString();
        } else {
            return mFormatter.format("%02dmin", totalSeconds).toString();
        }
    }

    /**
     * Any text that parseInt rejects, including null, blanks and values beyond int range such as
     * "3000000000", gives false.
     */
    static boolean isInteger(String testVal) {
        try {
            Integer.parseInt(testVal);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
        catch (NullPointerException e) {
            return false;
        }
    }

    public static String toProgramId(String id) {
        try {
            // For "urn:program:guid:(abc)" the prefix is removed, leaving "abc)", and the last
            // character is dropped to give "abc". Only ids containing "http:" are cut to their
            // last path segment. Anything else comes back unchanged, and so does a null id,
            // through the caught exception.
            if (id.indexOf("urn:program:guid") > -1) { // modify only if urn eg: urn:program:guid:(GUID)
                String guid = id.replace("urn:program:guid:(", "");
                return guid.substring(0, guid.length() - 1);
            } else if (id.indexOf("http:") > -1 ) {
                return StringUtils.getLastPathSegment(id);
            } else { // else return same value
                return id;
            }
        } catch (Exception e) {
            return id;
        }
    }

    public static String toProgramUrn(String id) {
        if (id == null) return null;

        // Inverse of the urn branch of toProgramId: "abc" becomes "urn:program:guid:(abc)".
        return "urn:program:guid:(" + id + ")";
    }

    public static String timeAgo(Date date, BaseActivity activity) {
        long diff = new Date().getTime() - date.getTime();
        // years of 360 days and months of 30 days
        long timeInYears = diff / 31104000000L;
        long restOfYear = diff % 31104000000L;
        long timeInMonths = restOfYear / 2592000000L;
        long restOfMonth = restOfYear % 2592000000L;
        long timeInWeeks = restOfMonth / 604800000L;
        // Days come from the remainder of the month, not of the week, so they show only while
        // weeks is zero. 10 days gives "1 week ago" and 5 days gives "5 days ago".
        long timeInDays = restOfMonth / 86400000L;
        long restOfDay = restOfMonth % 86400000L;
        long timeInHrs = restOfDay / 3600000L;
        long restOfHour = restOfDay % 3600000L;
        long timeInMin = restOfHour / 60000L;
        long timeInSecond = restOfHour % 60000L / 1000L;

        // The largest non-zero unit wins. A future date gives a negative difference, so every unit
        // is at most zero and the seconds text, which shows no number, is returned.
        if (timeInYears > 0) {
            return timeInYears + " " + activity.getTranslatedString((timeInYears == 1) ? R.string.txtYear : R.string.txtYears) + " " + activity.getTranslatedString(R.string.txtAgo);
        } else if (timeInMonths > 0) {
            return timeInMonths + " " + activity.getTranslatedString((timeInMonths == 1) ? R.string.txtMonth : R.string.txtMonths) + " "  + activity.getTranslatedString(R.string.txtAgo);
        } else if (timeInWeeks > 0) {
            return timeInWeeks + " " + activity.getTranslatedString((timeInWeeks == 1) ? R.string.txtWeek : R.string.txtWeeks) + " " + activity.getTranslatedString(R.string.txtAgo);
        } else if (timeInDays > 0) {
            return timeInDays + " " + activity.getTranslatedString((timeInDays == 1) ? R.string.txtDay : R.string.txtDays) + " " + activity.getTranslatedString(R.string.txtAgo);
        } else if (timeInHrs > 0) {
            return timeInHrs + " " + activity.getTranslatedString((timeInHrs == 1) ? R.string.txtHour : R.string.txtHours) + " " + activity.getTranslatedString(R.string.txtAgo);
        } else if (timeInMin > 0) {
            return timeInMin + " " + activity.getTranslatedString((timeInMin == 1) ? R.string.txtMin : R.string.txtMins) + " " + activity.getTranslatedString(R.string.txtAgo);
        } else {
            return activity.getTranslatedString(R.string.txtSeconds) + " " + activity.getTranslatedString(R.string.txtAgo);
        }
    }

    public static String[] distinctStrings(String[] original) {
        final String[] noResult = new String[0];
        // Null or empty input gives a new empty array, never null.
        if (original == null || original.length <= 0) return noResult;

        try {
            // LinkedHashSet keeps first occurrences in their original order, so {"b","a","b"}
            // becomes {"b","a"}.
            final Set<String> unique = new LinkedHashSet<String>(Arrays.asList(original));
            final List<String> uniqueList = new ArrayList<String>(unique);
            return uniqueList.toArray(new String[uniqueList.size()]);
        } catch (final Exception e) {
            return noResult;
        }
    }

    public static String describeSubscription(Subscription subscription, String template) {
        if (subscription == null || template == null) return "";

        // The package name is a CMS key translated by CmsService. A missing package or name leaves
        // {subs} empty.
        final String subs = subscription.getPackage() != null && subscription.getPackage().getName() != null ?
                CmsService.getInstance().getString(subscription.getPackage().getName()) : "";

        return fillSubscriptionTemplate(subs, template, subscription.getEndDatetime());
    }

    public static String describeSubscriptionEnd(Subscription subscription, String template) {
        if (subscription == null || template == null) return "";

        // {subs} is always filled with an empty string here, so only the end date appears.
        final String subs = "";

        return fillSubscriptionTemplate(subs, template, subscription.getEndDatetime());
    }

    public static String capitalize(String string) {
        try {
            // Everything is lowercased before the first character is raised, so "hELLO" becomes
            // "Hello". An empty or null string lands in the catch and is returned as given.
            string = string.toLowerCase();
            return Character.toUpperCase(string.charAt(0)) + string.substring(1);
        } catch (final Exception e) {
            return string;
        }

    }

    public static String fillSubscriptionTemplate(String subs, String template, String endDate) {
        // The end date must carry milliseconds and an RFC 822 offset such as +0800. Both
        // formatters use the default locale and time zone.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = formatter.parse(endDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An unparsable date leaves {date} empty rather than failing, and replace changes every
        // occurrence of each placeholder.
        template = template.replace("{date}", date != null ? dateFormat.format(date) : "");
        template = template.replace("{subs}", subs);
        return template;
    }

    public static String generateRandomEmail(Context context) {
        // The address depends only on the MD5 of the device id, so the same device gets the same
        // address on every call.
        return "a-" + AuthUtils.md5Hex(AppUtils.getAndroidId(context)) + "@example.com";
    }

    public static String generateTimestampEmail() {
        // Uniqueness rests only on the millisecond clock.
        return System.currentTimeMillis() + "@example.com";
    }

    public static String generateUniqueId() {
        return "a" + Long.toString(System.currentTimeMillis());
    }

    public static String generateEmailHash(Context context) {
        return AuthUtils.md5Hex(generateRandomEmail(context));
    }

    public static boolean isEmpty(String value) {
        // Whitespace-only strings do not count as empty here.
        return value == null || value.equals("");
    }
}
