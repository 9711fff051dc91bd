/*
 * Serializable media record holding content renditions and thumbnails. getUrl picks a rendition
 * through getDashOrHLSContent and returns that rendition's first release URL. getThumnailForAsset
 * picks a thumbnail by asset type. For landscape images it also applies a region filter based on
 * AppConfig's country code, and it falls back to any landscape image.
 */
package tv.accedo.astro.common.model.programs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.service.config.AppConfig;

public class Media implements Serializable, Playable {
    public class Content implements Serializable {

        private static final long serialVersionUID = -3469966882756887490L;
        private String[] assetTypes;
        private String format;
        private float duration;
        private List<Release> releases;

        public float getDuration() {
            return duration;
        }

        public String[] getAssetTypes() {
            return assetTypes;
        }

        public List<Release> getReleases() {
            return releases;
        }

        public String getFormat() {
            return format;
        }

        public class Release implements Serializable {
            private static final long serialVersionUID = -1469366852766787890L;
            private String url;

            public String getUrl() {
                return url;
            }

        }
    }

    private static final long serialVersionUID = -8411162232226357444L;
    private List<Content> content;
    private long expirationDate;
    private List<Thumbnail> thumbnails;

    public Media() {
    }

    @Override
    public String getUrl() {
        // Returns "" rather than null when there is no content, no chosen rendition, or no
        // releases. Only the first release is ever used.
        Content chosen = getDashOrHLSContent();
        if (chosen != null && chosen.getReleases() != null && !chosen.getReleases().isEmpty()) {
            return chosen.getReleases().get(0).getUrl();
        } else {
            return "";
        }
    }

    public Content getDashOrHLSContent() {
        if (content == null) {
            return null;
        } else {

            Content hlsC = null;
            Content dashC = null;

            // Each M3U entry overwrites the previous one, so the last M3U wins, while the first
            // MPEG-DASH entry ends the loop. Example: [M3U a, M3U b, MPEG-DASH c, MPEG-DASH d]
            // gives c; [M3U a, M3U b] gives b; a list with neither format gives null.
            for (Content c : content) {
                if ("M3U".equals(c.getFormat())) {
                    hlsC = c;
                } else if ("MPEG-DASH".equals(c.getFormat())) {
                    dashC = c;
                    break;
                }
            }
            if (dashC == null) {
                dashC = hlsC;
            }
            return dashC;
        }
    }

    public List<Content> getContent() {
        return content;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    /**
     * Only "landscape-image" requests are filtered. They pass when any asset type contains
     * "image-region-" followed by the country code, as a substring match. A null country code is
     * appended as the text "null".
     */
    private boolean imageGeoFilter(List<String> assetTypes, String type) {
        if (type.equals("landscape-image")) {
            // check country code.
            String countryCode = AppConfig.getInstance().getCountryCode();
            if (assetTypes != null && assetTypes.size() > 0) {
                for (String s : assetTypes) {
                    if (s != null && s.contains("image-region-" + countryCode)) {
                        return true;
                    }
                }
            }

            return false;
        }

        return true;
    }

    public Thumbnail getThumnailForAsset(String type) {
        if (thumbnails != null) {

            // Scans a copy of the list, so changes made to the field's list during the scan do not
            // affect the iteration.
            List<Thumbnail> thumbList = new ArrayList<>(thumbnails);
            Thumbnail landscape = null;

            for (int i = 0; i < thumbList.size(); i++) {
                Thumbnail temp = thumbList.get(i);
                if (thumbnails != null) {
                    List<String> assetTypes = temp.getAssetTypes();

                    if (assetTypes != null) {

                        // A match that passes the filter returns at once. Otherwise the last
                        // landscape image seen is kept as a fallback. Example: type
                        // "landscape-image", country "my", A=[landscape-image, image-region-sg],
                        // B=[landscape-image, image-region-my]: A fails the filter and is kept,
                        // then B passes and is returned.
                        if (assetTypes.contains(type) && imageGeoFilter(assetTypes, type)) {
                            return temp;
                        } else if (assetTypes.contains("landscape-image")) {
                            landscape = temp;
                        }

                    }
                }
            }

            if (landscape != null) {
                return landscape;
            }

        }
        // Null when there are no thumbnails, or when nothing matches and no landscape image was
        // found.
        return null;
    }

    public List<Thumbnail> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

}
