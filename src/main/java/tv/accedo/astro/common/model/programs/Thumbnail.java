/*
 * Serializable image descriptor holding asset types, size, format and two URLs. getUrl prefers the
 * streaming URL whenever it is set and otherwise gives the plain URL. Media.getThumnailForAsset
 * selects thumbnails by their asset types list.
 */
package tv.accedo.astro.common.model.programs;

import java.io.Serializable;
import java.util.List;

import tv.accedo.astro.common.constants.AppConstants;

public class Thumbnail implements Serializable {
	private static final long serialVersionUID = -8422166832756357411L;
	private List<String> assetTypes;
    private AppConstants.ThumbnailType thumbnailType;
    private String mediaFileId;
    private String format;
    private String width;
    private String height;
    private String url;
    private String streamingUrl;

    public Thumbnail() {
    }

    public AppConstants.ThumbnailType getThumbnailType() {
        return thumbnailType;
    }

    public String getUrl() {


        // Any non-null streaming URL wins, even an empty one; only a null streaming URL falls back
        // to url, and a null url becomes "".
        if (streamingUrl != null) {
            return getStreamingUrl();
        }

        return (url == null? "": url);
    }

    public String getMediaFileId()
    {
        // mediaFileId and format come back as "" for null, while width, height, assetTypes and
        // thumbnailType can come back null.
        return (mediaFileId == null) ? "" : mediaFileId;
    }

    private String getStreamingUrl() {
        return (streamingUrl == null)?"": streamingUrl;
    }

    public String getFormat() {
        return (format == null)? "": format;
    }

    public List<String> getAssetTypes() {
        return assetTypes;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }


public void setAssetTypes(List<String> assets){
    this.assetTypes = assets;
}

public void setMediaFileId(String media){
    this.mediaFileId = media;
}


public void setThumbnailType(AppConstants.ThumbnailType type) {
    this.thumbnailType = type;
}

public void setStreamingUrl(String streamingUrl){
    this.streamingUrl = streamingUrl;
}

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
