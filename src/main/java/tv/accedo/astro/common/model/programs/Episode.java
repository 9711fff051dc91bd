/*
 * An episode playable through the first Media entry's URL, or an empty string without media.
 */
package tv.accedo.astro.common.model.programs;

public class Episode extends BaseProgram implements Playable {

    private int episodeNumber;

    @Override
    public String getUrl() {
        if(getMedias() != null && getMedias().size() > 0) {
            return getMedias().get(0).getUrl();
        }

        return "";
    }
}
