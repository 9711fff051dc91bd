package tv.accedo.astro.common.model.appgrid.CMS;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import tv.accedo.astro.common.model.adsConfiguration.AdsConfiguration;
import tv.accedo.astro.common.model.programs.youtube.DefaultYouTubeChannelItem;
import tv.accedo.astro.common.model.programs.youtube.YouTubeChannelItem;

/**
 * App wide configurations that can be controlled in the CMS.
 */
public class CustomConfig  {

	/**
	 * CMS flags are ints where 1 means on. Any other value, including an absent key left at 0 by
	 * Gson, reads as off.
	 */
	@SerializedName("youtube_live")
	private int youtubeLive;

	@SerializedName("youtube_rails")
	private int youtubeRails;

	@SerializedName("youtube_recommendation")
	private int youtubeRecommendation;

	@SerializedName("extra")
	private HashMap<String, Object> extra;

	@SerializedName("youtube_live_channels")
	private List<DefaultYouTubeChannelItem> youTubeLiveChannels;

	@SerializedName ("feeds_url")
	private String feedsUrl;

	@SerializedName("ad_url")
	private String adUrl;

	@SerializedName("app_grid")
	private int appGrid;

	@SerializedName("mpx_caching")
	private int mpxCaching;

	@SerializedName("tribe_cms")
	private int tribeCms;

	@SerializedName("showOnboarding")
	private int showOnboarding;

	@SerializedName("high_frequency_ads")
	private AdsConfiguration highAdsConfiguration;

	@SerializedName("mid_frequency_ads")
	private AdsConfiguration midAdsConfiguration;

	@SerializedName("low_frequency_ads")
	private AdsConfiguration lowAdsConfiguration;

	@SerializedName("home_register_banner")
	private int homeRegisterBanner;

	@SerializedName("conviva_setup")
	private int convivaSetup;

	@SerializedName("home_show_youtube_rails")
	private int homeShowYouTubeRails;

	@SerializedName("tribe_cms_curation_id")
	private int tribeCmsCurationId;

	public CustomConfig() {
	}

	/**
	 * Configuration determines whether to get data from tribe or not
	 * @return yes, no
	 */
	public boolean isTribeCms() {
		return tribeCms == 1;
	}

	/**
	 * Configuration determines whether live youtube channels are visible in 
	 * live page
	 * @return yes, no
	 */
	public boolean isYouTubeLiveEnabled() {
		return youtubeLive == 1;
	}

	/**
	 * Configuration determines whether youtube video support are given, i.e, 
	 * Recommended video containers are put in video components
	 * @return yes, no
	 */
	public boolean isYouTubeRecommendationEnabled() {
		return youtubeRecommendation == 1;
	}

	/**
	 * Configuration determines whether youtube channels are visible in backend
	 * @return yes, no
	 */
	public boolean isYouTubeRailsEnabled() {
		return youtubeRails == 1;
	}

	/**
	 * Configuration about whether app grid caching should be initialized or not 
	 * @return yes, no
	 */
	public boolean isAppGridCaching() {
		return appGrid == 1;
	}

	/**
	 * Configuration about whether Media caching should be initialized or not
	 * @return yes, no
	 */
	public boolean isMPXCaching() {
		return mpxCaching == 1;
	}

	/**
	 * showOnBoarding, if enabled, onBoardingScreen will automatically pop up 
	 * after launch
	 * @return yes, no
	 */
	public boolean isShowOnBoarding() {
		return showOnboarding == 1;
	}

	/**
	 * Configuration on whether app should use custom DNS
	 * information, which DNS Server to use should be configured separately
	 * @return yes, no
	 */
	public boolean isCustomDns() {
		// Read through getDouble, which returns 0 for an absent or non-Double value, so such a
		// value means off.
		return getDouble("custom_dns") == 1;
	}

	public boolean isHomeRegisterBanner() {
		return homeRegisterBanner == 1;
	}

	public boolean isHomeShowYoutubeRails() {
		return homeShowYouTubeRails == 1;
	}

	public boolean isConvivaSetup() { return convivaSetup == 1; }

	public String getFeedsUrl() {
		return feedsUrl;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public AdsConfiguration getHighAdsConfiguration() {
		// Falls back to AdsConfiguration.getDummy(), so none of the three frequency getters
		// returns null.
		return highAdsConfiguration != null ? highAdsConfiguration : AdsConfiguration.getDummy();
	}

	public AdsConfiguration getLowAdsConfiguration() {
		return lowAdsConfiguration != null ? lowAdsConfiguration : AdsConfiguration.getDummy();
	}

	public AdsConfiguration getMidAdsConfiguration() {
		return midAdsConfiguration != null ? midAdsConfiguration : AdsConfiguration.getDummy();
	}

	public List<String> getCustomDnsServers() {
		Object result = getObject("custom_dns_servers");
		// An absent key gives Collections.EMPTY_LIST, which is immutable, so callers must not add
		// to the result.
		return result != null ? (List<String>) result : Collections.EMPTY_LIST;
	}

	/**
	 * Returns a list of specific youtubechannels to show on the live page. 
	 * If the reaction of this call is a empty list, it has not been 
	 * determined which youtube channels to show on the live page
	 */
	public List<YouTubeChannelItem> getYouTubeLiveChannels() {
		// Builds a new list on every call, so changing the result leaves the config untouched.
		// Null channels give an empty list.
		List<YouTubeChannelItem> list = new ArrayList<>();
		if (youTubeLiveChannels != null) {
			list.addAll(youTubeLiveChannels);
		}
		return list;
	}

	public int getTribeCmsCurationId() {
		return tribeCmsCurationId;
	}

	/**
	 * Returns boolean of any desired config value, 
	 * @param key , the key correspond to the desired custom variable value
	 * 
	 */
	public Boolean getBoolean(String key) {
		// CMS default values are yes=1, no=0.
		return getInt(key) == 1;
	}

	/**
	 * Returns null when the key is absent or its value is not a String. The failed cast is
	 * swallowed.
	 */
	public String getString(String key) {
		String result = null;
		try {
			result = (String) getObject(key);
		} catch (Exception ignore) {
			// Ignore the exception
		}
		return result;
	}

	/**
	 * -1 stands for an absent or uncastable value. getBoolean compares against 1, so it then reads
	 * as false.
	 */
	public int getInt(String key) {
		int result = -1;
		try {
			result = ((Number) getObject(key)).intValue();
		} catch (Exception ignore) {
			// Ignore the exception
		}

		return result;
	}

	/**
	 * Defaults to 0 when the key is absent or its value is not a Double.
	 */
	public Double getDouble(String key) {
		Double val = 0d;
		try {
			if(getObject(key) != null) {
				val = (Double) getObject(key);
			}
		} catch (Exception ignore) {

		}
		return val;
	}

	/**
	 * A key mapped to null and an absent key both yield null. extra must be set first; getDummy
	 * sets it to an empty map.
	 */
	private Object getObject(String key) {
		if (extra.containsKey(key)) {
			return extra.get(key);
		}
		return null;
	}

	/**
	 * Fallback config with every flag off, empty strings and lists, and dummy ad configs. tribeCms
	 * and tribeCmsCurationId keep 0, so isTribeCms is false.
	 */
	public static CustomConfig getDummy() {
		CustomConfig customConfig = new CustomConfig();
		customConfig.youtubeLive = 0;
		customConfig.youTubeLiveChannels = new ArrayList<>();
		customConfig.appGrid = 0;
		customConfig.mpxCaching = 0;
		customConfig.youtubeRecommendation = 0;
		customConfig.youtubeRails = 0;
		customConfig.showOnboarding = 0;
		customConfig.extra = new HashMap<>();
		customConfig.feedsUrl = "";
		customConfig.highAdsConfiguration = AdsConfiguration.getDummy();
		customConfig.lowAdsConfiguration = AdsConfiguration.getDummy();
		customConfig.midAdsConfiguration = AdsConfiguration.getDummy();
		customConfig.homeRegisterBanner = 0;
		customConfig.convivaSetup = 0;
		customConfig.homeShowYouTubeRails = 0;
		customConfig.adUrl = "";

		return customConfig;
	}

}
