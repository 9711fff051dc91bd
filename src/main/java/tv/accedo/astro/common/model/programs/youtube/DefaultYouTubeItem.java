/*
 * Holds one YouTube video's id, numeric media id, title and description, and turns it into a
 * BaseProgram that the rest of the app can treat like other programs. The thumbnail address comes
 * from the video id, and the parent title only changes when it is given a non-null value.
 */
package tv.accedo.astro.common.model.programs.youtube;

import java.util.ArrayList;

import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.programs.BaseProgram;

public class DefaultYouTubeItem implements YouTubeItem {
    /**
     * Starts as an empty string and setParentTitle ignores null, so getParentTitle never returns
     * null.
     */
    private String parentTitle = "";
    private String id;
    private Integer media_id;
    private String title;
    private String desc;
    private String img;

    public DefaultYouTubeItem(String id, Integer guid, String title, String desc, String img) {
        this.id = id;
        this.media_id = guid;
        this.title = title;
        this.desc = desc;
        this.img = img;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public Integer getMediaId() {
        return this.media_id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String getImg() {
        // Built from the video id alone: the id is placed into the medium-quality default image
        // path on YouTube's image host, and the img field is not read.
        return "https://i1.ytimg.com/vi/" + getId() + "/mqdefault.jpg";
    }

    @Override
    public BaseProgram getBaseProgram() {
        BaseProgram baseProgram = new BaseProgram();
        baseProgram.setId(this.id);
        // A null media id becomes an empty guid rather than the text null, while a media id of 42
        // becomes "42".
        String itemId = (this.media_id != null) ? String.valueOf(this.media_id) : "";
        baseProgram.setGuid(itemId);
        baseProgram.setTitle(this.title);
        baseProgram.setDescription(this.desc);
        // Each converted item is flagged as a trailer and typed as a clip, and its thumbnail and
        // media lists are set empty rather than null.
        baseProgram.setTrailer(true);
        baseProgram.setThumbnails(new ArrayList<>());
        baseProgram.setMedias(new ArrayList<>());
        baseProgram.setProgramType(AppConstants.ProgramType.CLIP.getTypeName());
        return baseProgram;
    }

    @Override
    public String getParentTitle() {
        return this.parentTitle;
    }

    @Override
    public void setParentTitle(String title) {
        if(title != null) {
            this.parentTitle = title;
        }
    }

    @Override
    public String getViewCount() {
        // No view count is held, so this always returns the empty string the interface allows.
        return "";
    }
}
