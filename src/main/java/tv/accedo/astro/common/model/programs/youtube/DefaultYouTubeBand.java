package tv.accedo.astro.common.model.programs.youtube;

/**
 * A band (playlist) of YouTube videos as the landing answer lists it, or built from an id and a
 * title.
 */
public class DefaultYouTubeBand implements YouTubeBand {

    private String id;
    private String title;

    public DefaultYouTubeBand(String id, String title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
