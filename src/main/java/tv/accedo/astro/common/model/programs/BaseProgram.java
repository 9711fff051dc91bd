/*
 * Holds the catalogue data for one program, filled by Gson from JSON, where medias takes the JSON
 * key "media". Most image, duration and expiry helpers read only the first entry of medias, so a
 * null or empty media list makes them return null, 0 or 0f. Thumbnail URIs and ratios share one
 * fallback order, from a hero image to "landscape-image", and the URIs are sized to the screen
 * width. Duration comes from runtime first and from the first media's DASH or HLS content next,
 * and both the progress percentage and the formatted time build on it. Content tiers resolve
 * through AppUtils on request and are cached in displayTier and providerContentTier.
 */
package tv.accedo.astro.common.model.programs;

import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.service.interfaces.StringLookup;

public class BaseProgram extends CommonProgram {
    private String id;
    private String guid;
    private String title;
    private String year;
    private String[] genreId;
    private String programType;
    private Map<String, Thumbnail> thumbnails;
    private String[] availableTvSeasonIds;
    /**
     * Only element 0 of this list is ever read by the helpers below.
     */
    @SerializedName("media")
    private List<Media> medias;
    /**
     * Java allows $ in identifiers, so with Gson's default naming the JSON key keeps the "astro$"
     * prefix as written.
     */
    private String[] astro$applicableCountries;
    private String description;
    private String pubDate;
    private String seriesId;
    private int tvSeasonEpisodeNumber;
    private String tvSeasonId;
    private String[] astro$featureAudioLanguages;
    private String displayGenre;
    private String[] displayLanguages;
    private String astro$actors;
    private List<String> languages;
    private String astro$directors;
    /**
     * Kept as text and parsed again on every getRuntime call.
     */
    private String runtime;
    private boolean astro$hasPreview;
    private List<Tag> tags;
    /**
     * Cache for getDisplayTier; it stays null until the first lookup, and again whenever that
     * lookup finds nothing.
     */
    private ContentTierEntry displayTier;
    /**
     * Cache for getProviderContentTier, with the same null behaviour as displayTier.
     */
    private ContentTierEntry providerContentTier;
    private long added;
    private long progress;
    private String userListItemId;

    private boolean isTrailer;
    private String trailerUrl;
    public long longid;

    private boolean addedToPlayList = false;

    /**
     * Input for the display tier lookup in getTagTier.
     */
    private HashMap<String, String> astro$displayContentTiers;
    /**
     * Input for both the provider tier lookup and isProgramEntitled.
     */
    private String[] astro$providerContentTiers;


    public String getId() {
        return id;
    }

    /**
     * Returns only the last path segment of id, as cut by StringUtils.getLastPathSegment, not the
     * full id.
     */
    public String getThePlatformId() {
        return StringUtils.getLastPathSegment(this.id);
    }


    public String getTitle() {
        return title;
    }



    public List<Media> getMedias() {
        return medias;
    }


    /**
     * Tries "hero-wide-image", then "landscape-image", and returns null when the first media has
     * neither. The width is the screen width from Resources.getSystem(), which needs no Context.
     */
    public Uri getWideThumnailUri() {
        final Thumbnail wideThumnail = getThumnailForAsset("hero-wide-image");

        if (wideThumnail != null) {
            final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return ViewUtils.buildImageUri(wideThumnail.getUrl(), metrics.widthPixels, 0);
        } else {
            final Thumbnail defaultThumnail = getThumnailForAsset("landscape-image");
            if (defaultThumnail != null) {
                final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                return ViewUtils.buildImageUri(defaultThumnail.getUrl(), metrics.widthPixels, 0);
            }
        }
        return null;
    }



    /**
     * Uses only "landscape-image", with no hero fallback, and the caller picks the width instead
     * of the screen width.
     */
    public Uri getResizedThumbnail(int requstedWidth) {
        final Thumbnail defaultThumnail = getThumnailForAsset("landscape-image");
        if (defaultThumnail != null) {
            return ViewUtils.buildImageUri(defaultThumnail.getUrl(), requstedWidth, 0);
        }
        return null;
    }

    /**
     * Matches the landscape fallback of getWideThumnailUri without trying a hero image first.
     */
    public Uri getDefaultThumnailUri() {
        final Thumbnail defaultThumnail = getThumnailForAsset("landscape-image");
        if (defaultThumnail != null) {
            final DisplayMetrics matrics = Resources.getSystem().getDisplayMetrics();
            return ViewUtils.buildImageUri(defaultThumnail.getUrl(), matrics.widthPixels, 0);
        }
        return null;
    }

    /**
     * Square counterpart: "hero-square-image" first, then "landscape-image", otherwise null.
     */
    public Uri getSquareThumnailUri() {
        final Thumbnail squareThumnail = getThumnailForAsset("hero-square-image");

        if(squareThumnail != null) {
            final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            return ViewUtils.buildImageUri(squareThumnail.getUrl(), metrics.widthPixels, 0);
        }
        else {
            final Thumbnail defaultThumnail = getThumnailForAsset("landscape-image");
            if(defaultThumnail != null) {
                final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                return ViewUtils.buildImageUri(defaultThumnail.getUrl(), metrics.widthPixels, 0);
            }
        }

        return null;
    }

    /**
     * Reads only medias.get(0); a null or empty list gives null, and a missing asset gives
     * whatever Media.getThumnailForAsset returns for it.
     */
    private Thumbnail getThumnailForAsset(String assetName) {
        if(medias != null && medias.size() > 0) {
            return medias.get(0).getThumnailForAsset(assetName);
        }

        return null;
    }

    /**
     * Follows the same fallback order as getWideThumnailUri, so the ratio belongs to the image
     * that method would load; 0f when neither asset exists.
     */
    public float getWideThumbnailRatio() {
        Thumbnail defaultThumnail = getThumnailForAsset("hero-wide-image");
        if (defaultThumnail != null) {
            return getThumbnailRatio(defaultThumnail);
        }else{
            defaultThumnail =  getThumnailForAsset("landscape-image");
            if (defaultThumnail != null) {
                return getThumbnailRatio(defaultThumnail);
            }
        }
        return 0f;
    }

    public float getDefaultThumbnailRatio() {
        final Thumbnail defaultThumnail = getThumnailForAsset("landscape-image");
        if (defaultThumnail != null) {
            return getThumbnailRatio(defaultThumnail);
        }
        return 0f;
    }

    /**
     * Mirrors the order of getSquareThumnailUri, so the ratio matches the square image shown.
     */
    public float getSquareThumbnailRatio() {
        final Thumbnail squareThumnail = getThumnailForAsset("hero-square-image");
        if(squareThumnail != null) {
            return getThumbnailRatio(squareThumnail);
        }
        else {
            final Thumbnail defaultThumnail = getThumnailForAsset("landscape-image");
            if(defaultThumnail != null) {
                return getThumbnailRatio(defaultThumnail);
            }
        }
        return 0f;
    }

    /**
     * Width and height arrive as strings, and an empty string counts as 0. Example: "1920" and
     * "1080" give 1920f / 1080 = 1.7777778. The catch turns a null dimension, which fails at
     * equals, or non-integer text such as "1920.5" into 0f.
     */
    private float getThumbnailRatio(Thumbnail thumnail) {
        if (thumnail == null) {
            return 0f;
        }
        try {
            String width = thumnail.getWidth();
            width = width.equals("") ? "0" : width;
            String height = thumnail.getHeight();
            height = height.equals("") ? "0" : height;
            int Int_width = Integer.valueOf(width);
            int Int_height = Integer.valueOf(height);

            // Float division never throws. A zero height would give Infinity or NaN, so it
            // returns 0 instead.
            if (Int_height == 0) {
                return 0f;
            }
            return (float) Int_width / Int_height;

        } catch (Exception exception) {
            return 0f;
        }
    }

    public String[] getGenreId() {
        return genreId;
    }


    /**
     * Null becomes "" so callers can format the date without null checks.
     */
    public String getPubDate() {
        return pubDate==null?"":pubDate;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Joins tag titles with ", " in list order, so Drama and Comedy give "Drama, Comedy"; null or
     * empty tags give "Unknown".
     */
    public String getGenreTags() {
        String genres="Unknown";
        if(tags!=null && tags.size()>0) {
            genres = "";
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = tags.get(i);
                if(i!=0){
                    genres+=", ";
                }
                genres = genres.concat(tag.getTitle());
            }
        }
        return genres;
    }

    /**
     * Same join with "|" and no spaces, such as "Drama|Comedy"; with no tags it gives an empty
     * string rather than "Unknown".
     */
    public String getGenreTagsWithPipeSign() {
        String genres="";
        if(tags!=null && tags.size()>0) {
            genres = "";
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = tags.get(i);
                if(i!=0){
                    genres+="|";
                }
                genres = genres.concat(tag.getTitle());
            }
        }
        return genres;
    }

    public String getUserListItemId() {
        return userListItemId;
    }

    public void setUserListItemId(String userListItemId) {
        this.userListItemId = userListItemId;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * Divides progress by duration times 10. Example: progress 30000 and duration 600 give 30000 /
     * 6000 = 5.0. Float division never throws, so a zero duration yields Infinity, or NaN when
     * progress is also 0.
     */
    public float getProgressPercentage(){
        return ((float)progress)/(getDuration()*10);
    }

    public long getProgress() {
        return progress;
    }

    /**
     * The first tag's title, or "" when there are no tags.
     */
    public String getFirstGenreTag() {
        return (tags!=null && tags.size()>0)?tags.get(0).getTitle():"";
    }

    /**
     * A missing programType counts as ad hoc, as does the exact value "other".
     */
    public boolean isAdhoc() {
        return programType==null || programType.equals("other");
    }

    public AppConstants.ProgramType getProgramType() {
        return AppConstants.ProgramType.from(programType);
    }

    /**
     * A non-zero runtime wins. Otherwise the first media's DASH or HLS content supplies the
     * duration, and the result is 0 when neither exists.
     */
    public float getDuration() {
        if(getRuntime() != 0) {
            return getRuntime();
        }
        else if(getMedias()!=null && getMedias().size()>0 && getMedias().get(0).getDashOrHLSContent()!=null) {
            return getMedias().get(0).getDashOrHLSContent().getDuration();
        }
        return 0;
    }

    /**
     * Splits the duration into whole hours, minutes and seconds, dropping fractions. Example: 3725
     * gives h 1, m 62 - 60 = 2 and s 3725 - 62 * 60 = 5, so "01:02:05"; 125 gives h 0 and "02:05".
     */
    public String getFormattedDuration(){
        float duration = getDuration();
        int h  = (int)(duration/60.0f/60.0f);
        int m  = (int)(duration/(60.0f)) - h*60;
        int s = (int)duration - (m+h*60)*60;

        // The + binds tighter than ?:, so the colon belongs only to the non-zero hour branch, and
        // a zero hour leaves no leading part at all.
        String output = h==0?"":(h<10?"0"+h:""+h)+":";
        output+=(m<10?"0"+m:""+m)+":"+(s<10?"0"+s:""+s);

        return output;
    }

    /**
     * 0 when there is no first media entry.
     */
    public long getExpirationDate() {
        if(getMedias()!=null && getMedias().size()>0 && getMedias().get(0)!=null){
            return getMedias().get(0).getExpirationDate();
        }
        return 0;
    }

    public String getYear() {
        return year==null?"":year;
    }

    public long getAddedDate() {
        return added;
    }


    public String[] getAstro$applicableCountries() {
        return astro$applicableCountries;
    }


    /**
     * replaceAll takes a regex, so the pipe is escaped to match it literally: "A|B" becomes "A,
     * B", and null becomes "".
     */
    public String getAstro$actors() {
        if(astro$actors!=null) {
            return astro$actors.replaceAll("\\|", ", ");
        }
        return "";
    }

    public String getAstro$directors() {
        return astro$directors==null?"":astro$directors;
    }

    public String getDescription() {
        return description;
    }

    public String getGuid() {
        return guid;
    }

    public boolean getAstro$hasPreview() {
        return astro$hasPreview;
    }

    /**
     * Float.parseFloat throws NumberFormatException on non-numeric text, and that exception
     * reaches getDuration and every caller of it.
     */
    public float getRuntime() {
        if( runtime != null ) {
            return Float.parseFloat(runtime);
        } else {
            return 0;
        }
    }

    public int getTvSeasonEpisodeNumber() {
        return tvSeasonEpisodeNumber;
    }

    public String getTvSeasonId() {
        return tvSeasonId==null?"":tvSeasonId;
    }

    /**
     * Never returns null, so callers such as getDisplayLanguages can iterate the result directly.
     */
    public String[] getAstro$featureAudioLanguages() {
        if(astro$featureAudioLanguages==null){
            return new String[0];
        }
        return astro$featureAudioLanguages;
    }

    /**
     * Prefers the first feature audio language, then the first entry of languages, and otherwise
     * returns "".
     */
    public String getAudioLanguageCode(){
        String[] languages = getAstro$featureAudioLanguages();
        if(languages!=null && languages.length>0 && languages[0]!=null){
            return languages[0];
        }
        List<String> lang = this.languages;
        if(lang != null && !lang.isEmpty())
            return lang.get(0);
        else
            return "";
    }

    /**
     * Reads the field itself, so the result is false both for null and for an empty array.
     */
    public boolean hasLanguages(){
        return astro$featureAudioLanguages!=null && astro$featureAudioLanguages.length>0;
    }

    /**
     * Computed once and stored in displayLanguages. Later calls, including the no-argument getter,
     * return the stored array, so a different StringLookup passed later has no effect. Each
     * code is translated under "lang_" plus the code, for example "en" becomes "lang_en".
     */
    public String[] getDisplayLanguages(final StringLookup translationService) {
        if(displayLanguages==null){
            // With no scheduler given, map runs on the calling thread and toBlocking().single()
            // waits for the collected list; an empty language array yields an empty list.
            final List<String> translatedLanguages =Observable.from(getAstro$featureAudioLanguages()).map(new Func1<String, String>() {
                @Override
                public String call(String langCode) {
                    return translationService.translate("lang_"+langCode);
                }
            }).toList().toBlocking().single();
            // toArray returns Object[], so Arrays.copyOf with String[].class builds a real
            // String[] of the same length; even an empty result is non-null and stays cached.
            Object[] temp = translatedLanguages.toArray();
            displayLanguages = Arrays.copyOf(temp,temp.length,String[].class);
        }
        return displayLanguages;
    }

    public String getDisplayGenre() {
        return displayGenre==null?"":displayGenre;
    }

    public String getSeriesGuId() {
        return seriesId==null?"":seriesId;
    }

    public String[] getAvailableTvSeasonIds() {
        return availableTvSeasonIds==null?new String[0]:availableTvSeasonIds;
    }

    public long getAdded() {
        return added;
    }

    public void setAdded(long added) {
        this.added = added;
    }

    public void setAstro$actors(String astro$actors) {
        this.astro$actors = astro$actors;
    }

    public void setAstro$directors(String astro$directors) {
        this.astro$directors = astro$directors;
    }

    public void setAstro$featureAudioLanguages(String[] astro$featureAudioLanguages) {
        this.astro$featureAudioLanguages = astro$featureAudioLanguages;
    }

    public boolean isAstro$hasPreview() {
        return astro$hasPreview;
    }

    public void setAstro$hasPreview(boolean astro$hasPreview) {
        this.astro$hasPreview = astro$hasPreview;
    }

    public void setAvailableTvSeasonIds(String[] availableTvSeasonIds) {
        this.availableTvSeasonIds = availableTvSeasonIds;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayGenre(String displayGenre) {
        this.displayGenre = displayGenre;
    }

    /**
     * Returns null until the one-argument overload or setDisplayLanguages fills the field.
     */
    public String[] getDisplayLanguages() {
        return displayLanguages;
    }

    public void setDisplayLanguages(String[] displayLanguages) {
        this.displayLanguages = displayLanguages;
    }

    public void setGenreId(String[] genreId) {
        this.genreId = genreId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * The top-level thumbnails map, kept apart from the first media's list that getThumbnails and
     * the image helpers use.
     */
    public Map<String, Thumbnail> getOldThumbnails() {
        return thumbnails;
    }

    public void setOldThumbnails(Map<String, Thumbnail> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * The first media's thumbnail list, or null when there is no media.
     */
    public List<Thumbnail> getThumbnails() {
        if(medias != null && medias.size() > 0) {
            return (medias.get(0)).getThumbnails();
        }
        return null;
    }

    /**
     * Does nothing when medias is null or empty, so thumbnails set before any media exists are
     * dropped.
     */
    public void setThumbnails(List<Thumbnail> thumbnails) {
        if(medias != null && medias.size() > 0) {
            medias.get(0).setThumbnails(thumbnails);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTvSeasonEpisodeNumber(int tvSeasonEpisodeNumber) {
        this.tvSeasonEpisodeNumber = tvSeasonEpisodeNumber;
    }

    public void setTvSeasonId(String tvSeasonId) {
        this.tvSeasonId = tvSeasonId;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public boolean isAddedToPlayList() {
        return addedToPlayList;
    }

    public void setAddedToPlayList(boolean addedToPlayList) {
        this.addedToPlayList = addedToPlayList;
    }

    public void setRuntime(String runtine) {
        this.runtime = runtine;
    }

    /**
     * Looks up the tier from astro$displayContentTiers and stores the result, even null, in
     * displayTier.
     */
    private ContentTierEntry getTagTier() {
        displayTier = AppUtils.findTierEntryForMap(astro$displayContentTiers);
        return displayTier;
    }

    /**
     * A null result is not cached, so a program with no matching tier repeats the lookup on every
     * call.
     */
    public ContentTierEntry getDisplayTier() {
        return displayTier != null ? displayTier :  getTagTier();
    }

    /**
     * Provider counterpart, fed by astro$providerContentTiers and stored in providerContentTier.
     */
    private ContentTierEntry getProviderTagTier() {
        providerContentTier = AppUtils.findTierEntry(astro$providerContentTiers);
        return providerContentTier;
    }

    public ContentTierEntry getProviderContentTier() {
        return providerContentTier != null ? providerContentTier : getProviderTagTier();
    }

    /**
     * Not cached; AppUtils checks the provider tiers again on each call.
     */
    public boolean isProgramEntitled(){
        return AppUtils.hasEntitlement(astro$providerContentTiers);
    }

    public boolean isTrailer() {
        return isTrailer;
    }

    public void setTrailer(boolean trailer) {
        isTrailer = trailer;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

}
