/*
 * A band on a page: id, type, title id, enabled and removed flags, plus one content list for each
 * kind of item it can show. None of the lists is set at construction, so every getter returns null
 * until the matching setter runs, and callers fill only the list for the band's content kind.
 */
package tv.accedo.astro.common.model.appgrid;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;

public class Band {

    private int bandId;
    private String bandType;
    private boolean enable;
    private String titleId;
    private List<Product> productsList;
    private List<PlayListItem> playLists;
    /**
     * The wildcard accepts a list of any BaseProgram subtype; reading through the getter yields
     * BaseProgram, and the compiler rejects adding through it.
     */
    private List<? extends BaseProgram> programList;
    private List<ChannelItem> channelsList;
    private List<GenreSearchResult> genreList;
    private List<YouTubeItem> youTubeItemsList;
    /**
     * Tracked separately from enable, so a band can be enabled and removed at the same time.
     */
    private boolean isRemoved;
    private RecyclerView.Adapter bandAdapter;
    /**
     * feedType and feedId have no setters in this class, so they stay null unless the fields are
     * written directly, for example by a deserializer.
     */
    private String feedType;
    private String feedId;

    public int getBandId() {
        return bandId;
    }

    public void setBandId(int bandId) {
        this.bandId = bandId;
    }

    public String getBandType() {
        return bandType;
    }

    public void setBandType(String bandType) {
        this.bandType = bandType;
    }

    public String getFeedId() {
        return feedId;
    }



    public String getFeedType() {
        return feedType;
    }



    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * List getters return the stored list itself, so a caller that changes it changes the band.
     */
    public List<Product> getProductsList() {
        return productsList;
    }

    public void setProductsList(List<Product> productsList) {
        this.productsList = productsList;
    }

    public List<? extends BaseProgram> getProgramList() {
        return programList;
    }

    public void setProgramList(List<? extends BaseProgram> programList) {
        this.programList = programList;
    }

    public void setChannelsList(List<ChannelItem> channelsList) {
        this.channelsList = channelsList;
    }

    public List<ChannelItem> getChannelsList() {
        return channelsList;
    }

    public List<GenreSearchResult> getGenreList() {
        return genreList;
    }

    public void setGenreList(List<GenreSearchResult> genreList) {
        this.genreList = genreList;
    }

    public List<PlayListItem> getPlayLists() {
        return playLists;
    }

    public void setPlayLists(List<PlayListItem> playLists) {
        this.playLists = playLists;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    public void setYouTubeItemsList(List<YouTubeItem> youTubeItemsList) {
        this.youTubeItemsList = youTubeItemsList;
    }

    public List<YouTubeItem> getYouTubeItemsList() {
        return youTubeItemsList;
    }
}
