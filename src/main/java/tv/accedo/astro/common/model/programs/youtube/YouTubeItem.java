package tv.accedo.astro.common.model.programs.youtube;

import java.io.Serializable;

import tv.accedo.astro.common.model.programs.BaseProgram;

/**
 * Serializable, so implementations must keep every field serializable. setParentTitle is the only
 * mutator declared here.
 */
public interface YouTubeItem extends Serializable {

    String getId();

    Integer getMediaId();

    String getTitle();

    String getDesc();

    String getImg();

    BaseProgram getBaseProgram();

    String getParentTitle();

    void setParentTitle(String title);

    /**
     * Get the view count of the video itself. This method may return empty string if there is no
     * view count value set.
     */
    String getViewCount();
}
