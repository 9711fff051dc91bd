/*
 * TV season record whose content tiers are resolved lazily. getDisplayTier and
 * getProviderContentTier call AppUtils on first use and cache the result in a field. If the lookup
 * returns null, nothing is cached and the lookup runs again on the next call.
 */
package tv.accedo.astro.common.model.programs;

import java.util.HashMap;
import java.util.Map;

import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.utils.AppUtils;

public class TvSeason {

	private String id;
	private String title;
	private String description;
	/**
	 * Raw provider tiers; getProviderContentTier passes them to AppUtils.findTierEntry.
	 */
	private String[] astro$providerContentTiers;
	/**
	 * Raw display tiers; getDisplayTier passes them to AppUtils.findTierEntryForMap.
	 */
	private HashMap<String, String> astro$displayContentTiers;
	private int tvSeasonNumber;
	private String astro$actors;
	private long added;
	private String seriesId;
	private Map<String, Thumbnail> thumbnails;
	private ContentTierEntry displayTier;
	private ContentTierEntry providerContentTier;


	public TvSeason() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getTvSeasonNumber() {
		return tvSeasonNumber;
	}

	public Map<String, Thumbnail> getThumbnails() {
		return thumbnails;
	}

	/**
	 * Actors and seriesId come back as "" for null; the other getters can return null.
	 */
	public String getAstro$actors() {
		return (astro$actors == null)? "": astro$actors;
	}

	public long getAdded() {
		return added;
	}

	public String getSeriesId() {
		return (seriesId == null)? "" : seriesId;
	}

	public void setId(String id){
		this.id = id;
	}

	private ContentTierEntry getTagTier() {
		displayTier = AppUtils.findTierEntryForMap(astro$displayContentTiers);
		return displayTier;
	}

	public ContentTierEntry getDisplayTier() {
		// Uses the cached tier when present, otherwise computes it and caches it.
		return (displayTier != null)? displayTier : getTagTier();
	}

	private ContentTierEntry getProviderTagTier() {
		providerContentTier =  AppUtils.findTierEntry(astro$providerContentTiers);
		return providerContentTier;
	}

	public ContentTierEntry getProviderContentTier() {
		return (providerContentTier != null)? providerContentTier : getProviderTagTier();
	}
}
