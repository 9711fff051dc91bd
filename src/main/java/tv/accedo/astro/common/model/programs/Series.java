/*
 * Series program with channel listings, read from the JSON key "listings", and a latest episode
 * the caller sets. getUrl plays the first media's URL, or returns "" when there are no medias.
 */
package tv.accedo.astro.common.model.programs;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Series extends BaseProgram implements Playable{
	@SerializedName("listings")
	private List<ChannelListing> programListings;
	public List<ChannelListing> getProgListings() {
		return programListings;
	}
	public Series() {
	}
	private BaseProgram latestEpisode;
	@Override
	public String getUrl() {
		// Casts the first media to Media, so a first entry of any other type throws a
		// ClassCastException.
		if(getMedias()!=null && getMedias().size()>0)
			return ((Media)getMedias().get(0)).getUrl();
		return "";
	}
	public BaseProgram getLatestEpisode() {
		return latestEpisode;
	}
	public void setLatestEpisode(BaseProgram latestEpisode) {
		this.latestEpisode = latestEpisode;
	}
}
