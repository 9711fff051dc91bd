/*
 * Static helpers that match CMS content-tier badges to the configured country or to given keys,
 * check the signed-in user's entitlements, test a stored pause against the configured idle
 * timeout, read the search page size and classify the active network. isPauseTimeExpired reads the
 * SecurePrefs "pauseTime" entry and removes it whenever it performs the check.
 */
package tv.accedo.astro.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

public class AppUtils {

	public static void storeAppBuild(Context context){
		SecurePrefs.getInstance(context).putObject("app_build",5845);
	}

	public static String getAndroidId(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static ContentTierEntry findTierEntryForMap(HashMap<String,String> features){

		if (features == null) return null;

		String countryCode = AppConfig.getInstance().getCountryCode();

		String selectedValue = features.get(countryCode);

		if (selectedValue != null) {

			// Only the part before the first "|" is used, joined to the country code as the tier
			// key: country "MY" with value "gold|vip" looks up "MY_gold". The first key match
			// decides, and an entry lacking colour or text yields null.
			String[] tokens = selectedValue.split("\\|");

			if (tokens.length > 0) selectedValue = tokens[0];

			for (ContentTierEntry entry : CmsService.getInstance().getContentTiers()) {
				if (entry.getKey().equals(countryCode+"_"+selectedValue)) {
					if (entry.getColor() == null || entry.getText() == null){
						return null;
					}

					return entry;
					
				}
			}
		}
		
		return null;
		
	}
	
	public static ContentTierEntry findTierEntry(String[] features){

		if (features == null) return null;

		// Tier order, not feature order, picks the winner: the first tier whose key equals any
		// feature is returned, or null if that tier lacks colour or text.
		for (ContentTierEntry entry : CmsService.getInstance().getContentTiers()) {

			for (String feature : features) {

				if (entry.getKey().equals(feature)) {

					if (entry.getColor() == null || entry.getText() == null){
						return null;
					}

					return entry;

				}
				
			}
		}

		return null;
		
	}
	
	public static boolean hasEntitlement(String[] entitlements) {

		// A null list means no restriction; an empty list, or no authorization token, yields
		// false.
		if (entitlements == null) return true;
		boolean result = false;

		AuthorizationToken authorizationToken = AuthRepository.getInstance()
				.getAuthorizationToken();

		if (authorizationToken != null) {

			String userEntitlements = authorizationToken.getEntitlementsByRegion();
			
			// Any "|"-separated user entitlement equal to a requested one grants access: "A|B"
			// against {"B"} gives true.
			String[] tokens = userEntitlements.split("\\|");
			for (String token : tokens) {
				for (String featuredToken : entitlements) {
					if (token.equals(featuredToken)) {
						result = true;
					}
				}
			}
		}

		return result;
	
		
	}

	public static boolean isPauseTimeExpired(Context context) {
		
		String idleTime = getPauseTimeoutSetting();

		if (context != null && idleTime != null && idleTime.length() > 0){
			long pauseTime = getPauseTime(context); 
			// Minutes to seconds: "30" becomes 1800 s, compared below as 1,800,000 ms.
			long idleTimeInSeconds = Long.valueOf(idleTime)*60;
			long current = (new Date()).getTime();
			long difference = (current - pauseTime);
			// A pauseTime of 0 means none was stored, so it never expires; the entry is cleared on
			// either outcome, so each pause is judged once.
			if (pauseTime > 0 
					&& difference > TimeUnit.SECONDS.toMillis(idleTimeInSeconds)){
				clearPauseTime(context);
				return true;
			}
			clearPauseTime(context);
		}
		return false;
	}
	
	private static long getPauseTime(Context context) {
		return SecurePrefs.getInstance(context).getLong("pauseTime", 0L);
	}
	
	private static void clearPauseTime(Context context) {
		 SecurePrefs.getInstance(context).remove("pauseTime");
	}
	
	private static String getPauseTimeoutSetting() {
		String result = "30";
		try {
			// The "30" default survives only if this call throws; a null result turns off the
			// expiry check.
			result = AppConfig.getInstance().getIdleTime();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Return the seconds elapsed from the provided time up to now  
	 * @param time the time in millis
	 * @return the elapsed seconds
	 */
	public static long secondsSince(long time) {

		final Calendar c = Calendar.getInstance();
		final long result = c.getTimeInMillis() - time;

		// The conversion truncates, so 1999 ms gives 1; a time in the future gives a negative
		// count.
		return TimeUnit.MILLISECONDS.toSeconds(result);
	}
	
	public static int getPageSize(){
		int pageSize = 20;
		String configValue = AppConfig.getInstance().getSearchResultAllSections();
		// A missing, empty or "0" setting keeps 20; any other text must parse as an integer or
		// Integer.valueOf throws.
		if (configValue != null && !configValue.isEmpty() && Integer.valueOf(configValue) != 0 ){
			pageSize = Integer.valueOf(configValue);
		} 
		return pageSize;
	}
	
	public static AppConstants.NetworkType getNetworkType(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null
				&& connectivityManager.getActiveNetworkInfo() != null) {
			
			NetworkInfo modile = connectivityManager.getActiveNetworkInfo();

			if (modile != null && modile.isConnectedOrConnecting()) {
				return AppConstants.NetworkType.from(modile.getType());
			}
		}
		
		return AppConstants.NetworkType.NONE;
	}
	
}
