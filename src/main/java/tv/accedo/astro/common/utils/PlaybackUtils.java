package tv.accedo.astro.common.utils;

import android.content.Context;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.player.PlayerInfo;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

public class PlaybackUtils {

	/**
	 * Save if the subtitle is enabled/disabled
	 */
	public static void setSubtitleEnabled(Context context, boolean isOn) {
		// Without a context nothing is stored, and the previous setting stays as it was.
		if ( null == context )
			return;

		SecurePrefs prefs = SecurePrefs.getInstance(context);
		prefs.putString("defaultSubtitleON", isOn ? "subtitleON" : "subtitleOFF");
	}

	/**
	 * Check if subtitle is enabled, defaulting to enabled when nothing is stored yet
	 */
	public static boolean isSubtitleEnabled(Context context) {
		if ( null == context )
			return false;

		SecurePrefs prefs = SecurePrefs.getInstance(context);
		String currentSubtitle = prefs.getString("defaultSubtitleON");

		// A missing entry is written back as on. The first read after install both returns true
		// and persists that default.
		if (currentSubtitle == null) {
			setSubtitleEnabled( context, true);
			return true;
		}

		return ( currentSubtitle != null && currentSubtitle.equals("subtitleON") );
	}

	/**
	 * Store flag on shouldShowAd
	 */
	public static void setShouldShowAd(Context context, boolean shouldShowAd) {
		if ( null == context )
			return;

		SecurePrefs prefs = SecurePrefs.getInstance(context);
		prefs.putBoolean("shouldShowAd", shouldShowAd);
	}

	/**
	 * Flag should show Ad
	 */
	public static boolean shouldShowAd(Context context) {
		// Without a context the flag cannot be read, so ads default to shown. This matches the
		// stored default when the key was never written.
		if ( null == context )
			return true;

		SecurePrefs prefs = SecurePrefs.getInstance(context);

		return prefs.getBooleanDefaultTrue("shouldShowAd");
	}

	/**
	 * Label of the current subtitle language, or the "off" label when subtitles are disabled
	 */
	public static String getSubtitleLanguageLabel(Context context) {
		if ( null == context )
			return "";

		// The CMS key is built from the configured dsl value, e.g. a dsl of "en" gives "lang_en".
		String cmsLangKey = "lang_" + AppConfig.getInstance().getDsl();
		String off = CmsService.getInstance().getString(context.getResources().getString(R.string.txtSettingSubtitleOffOption));
		return isSubtitleEnabled(context) ? CmsService.getInstance().getString(cmsLangKey) : off;
	}

	/**
	 * Wraps the program in a VOD PlayerInfo and returns its program, or null on failure
	 */
	public static BaseProgram resolveVodProgram(BaseProgram source) {
		// Any exception while building the PlayerInfo yields null, so callers must handle a null
		// program.
		try {
			PlayerInfo info = new PlayerInfo(
				"", "", "", null, "", "", "", "", "vod", true, null, "", false, true, false, "", "", 0L, "", source
			);
			return info.getProgram();
		} catch ( Exception ex ) {
			return null;
		}

	}



}
