package tv.accedo.astro.share;

/**
 * What a share sends: the shared object's id (guid, playlist id or channel id), its tribe:// deep
 * link, and the title, description and image shown in the link preview. The app-link endpoint
 * turns these into a short link (see AppLinkRepository.convertUrl).
 */
public class ShareContent {
    private final String id;
    private final String link;
    private final String title;
    private final String description;
    private final String imageUrl;

    public ShareContent(String id, String link, String title, String description, String imageUrl) {
        this.id = id;
        this.link = link;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    /**
     * The tribe:// deep link, shared as is when the short link cannot be made.
     */
    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
