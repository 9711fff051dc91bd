/*
 * Product record with an offer window, scopes, tags, images and language lists. getProgramIds
 * pages through the scopes and returns each scope's program id. isNew compares the offer start
 * date with AppConfig's new-tag limit, counted in days. getFirstImageUrl and getAudioLanguage take
 * first entries and fall back to "".
 */
package tv.accedo.astro.common.model.programs;

import java.util.Date;
import java.util.List;
import java.util.Map;

import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.service.config.AppConfig;

public class Product {
	private String id;
	private String guid;
	private long added;
	private long offerStartDate;
	private long offerEndDate;
	private boolean astro$hasPreview;
	private List<Scope> scopes;
	private String description;
	private String title;
	private List<Tag> productTags;
	private String[] astro$languages;
	private String[] astro$featureAudioLanguages;
	
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public List<Tag> getProductTags() {
		return productTags;
	}

	public long getOfferStartDate() {
		return offerStartDate;
	}
	
	public long getOfferEndDate() {
		return offerEndDate;
	}

	public String[] getAstro$languages() {
		return astro$languages;
	}

	public List<Scope> getScopes() {
		return scopes;
	}

	/**
	 * Clamps the window: a negative offset becomes 0, and the limit is cut to the scopes that
	 * remain, never below 0. Example: 5 scopes with offset 3 and limit 10 give the ids of scopes 3
	 * and 4; offset 7 gives an empty array.
	 */
	public String[] getProgramIds(int offSet, int limit) {
		if (scopes!=null){
			if(offSet<0)
				offSet = 0;
			if((offSet+limit)>=scopes.size())
				limit = scopes.size()-offSet;
			if(limit<0)
				limit=0;
			
			String[] result = new String[limit];
			for (int i=0 ; i<limit; i++){
				result[i]= scopes.get(offSet+i).getProgramId();
			}
			return result;
		}
		return new String[0];
	}

	private Map<String, Thumbnail[]> images;

	public Map<String, Thumbnail[]> getImages() {
		return images;
	}

	public String getFirstImageUrl(){
		if(images!=null && images.size()>0){
			// Which key counts as "first" depends on the map's key iteration order.
			Object obj = images.keySet().toArray()[0];

			Thumbnail[] thumbnails = images.get(obj);

			if(thumbnails.length > 0){
				return thumbnails[0].getUrl();
			}
		}

		return "";
	}

	public boolean isNew() {

		// Whole days are truncated. Example: a start 36 hours ago gives 129,600,000 ms, which is 1
		// day, and the product is new if 1 is at most the limit. A future start gives a negative
		// difference and therefore also counts as new.
		Date startDate = new Date(offerStartDate);

		Date now = new Date();
		long diff = now.getTime() - startDate.getTime();

		long diffDays = diff / (24 * 60 * 60 * 1000);

		if (diffDays <= AppConfig.getInstance().getNewTagExpire()) {
			return true;
		}
		return false;
	}

	public String getId() {
		return this.id;
	}

	public String getThePlatformId() {
		return StringUtils.getLastPathSegment(this.id);
	}

	public long getAddedDate() {
		return added;
	}

	public String getGuid() {
		return guid;
	}

	public boolean getAstro$hasPreview() {
		return astro$hasPreview;
	}
	private String astro$bannerMainTitle;
	private String astro$bannerSecondaryTitle;

	public String getAstro$bannerMainTitle() {
		return astro$bannerMainTitle;
	}

	public String getAstro$bannerSecondaryTitle() {
		return astro$bannerSecondaryTitle;
	}

	public String[] getAstro$featureAudioLanguages() {
		return astro$featureAudioLanguages;
	}

	/**
	 * The first feature audio language wins, then the first general language, then "".
	 */
	public String getAudioLanguage(){
		if(astro$featureAudioLanguages!=null && astro$featureAudioLanguages.length > 0 && astro$featureAudioLanguages[0] != null){
			return astro$featureAudioLanguages[0];
		} else if (astro$languages!=null && astro$languages.length > 0 && astro$languages[0] != null){
			return astro$languages[0];
		}
        return "";
    }
}
