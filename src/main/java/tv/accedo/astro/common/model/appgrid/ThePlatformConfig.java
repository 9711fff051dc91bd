/*
 * Feed configuration: a pid, guid, account, content type names and a map of named feeds. Each
 * named getter looks up one fixed key in that map. A Feed holds a type, a public id and a body of
 * request parameters that getBody URL-encodes in place.
 */
package tv.accedo.astro.common.model.appgrid;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ThePlatformConfig {

    private Types types;
    private String pid;
    private String guid;
    private String account;
    /**
     * Every feed getter reads this map directly, so they all throw NullPointerException if it was
     * never filled; a key missing from the map returns null.
     */
    private Map<String, Feed> feeds;


    public Feed getHomeCarousel() {
        return feeds.get("homeCarousel");
    }

    public Feed getPaAll() {
        return feeds.get("paAll");
    }

    public Feed getTvShowsCarousel() {
        return feeds.get("tvShowsCarousel");
    }

    public Feed getMoviesCarousel() {
        return feeds.get("moviesCarousel");
    }

    public Feed getAllEpisodes() {
        return feeds.get("allEpisodes");
    }

    public Feed getAllMovies() {
        return feeds.get("allMovies");
    }

    public Feed getAllLinears() {
        return feeds.get("allLinears");
    }

    public Feed getSimilarMovies() {
        return feeds.get("similarMovies");
    }

    public Feed getAllProducts() {
        return feeds.get("allProducts");
    }

    /**
     * Reads key "otherCollections", not one named after the method.
     */
    public Feed getOtherProducts() {
        return feeds.get("otherCollections");
    }

    public Feed getAllSportingEvents() {
        return feeds.get("allSportingEvents");
    }

    public Feed getAllTVShows() {
        return feeds.get("allTVShows");
    }

    public Feed getChannelsSchedule() {
        return feeds.get("allChannelSchedule");
    }

    public Feed getSportsChannelsSchedule() {
        return feeds.get("sportsChannelSchedule");
    }

    public Feed getAllStations() {
        return feeds.get("allStations");
    }

    public Feed getTvSeasonKey() {
        return feeds.get("allTVSeasons");
    }

    public Feed getSimilarTvShows() {
        return feeds.get("similarTVShows");
    }

    public Feed getMediaPreview() {
        return feeds.get("allMediaPreviews");
    }

    public Feed getEmptySearch() {
        return feeds.get("emptySearch");
    }

    /**
     * Takes any key; an absent key returns null.
     */
    public Feed getFeedByID(String feedId) {
        return feeds.get(feedId);
    }

    public Feed getEpisodeBySeason() {
        return feeds.get("allSeasonEpisodes");
    }

    public String getPid() {
        return pid;
    }

    public Feed getGlobalAllMedia() {
        return feeds.get("globalAllMedia");
    }

    /**
     * This getter reads "globalPaAll" and the next one reads "globalAllProgs"; each method name
     * differs from the key it looks up.
     */
    public Feed getGlobalAllPaAvailability() {
        return feeds.get("globalPaAll");
    }

    public Feed getGlobalPaAll() {
        return feeds.get("globalAllProgs");
    }

    public Map<String, Feed> getFeeds() {
        return feeds;
    }

    public Types getTypes() {
        return types;
    }

    public String getGuid() {
        return guid;
    }

    public String getAccount() {
        return account;
    }

    public class Feed {
        private String type;
        private String publicId;
        private Map<String, String> body;
        // the values getBody wrote last, by key; they are not encoded again
        private transient Map<String, String> encodedValues;


        public String getPublicId() {
            return publicId;
        }

        /**
         * Replaces each value in the stored map with its UTF-8 URL-encoded form, then returns that
         * same map. For example, "a b" becomes "a+b". A value encoded by an earlier call stays as it
         * is; one put into the map since then is encoded.
         */
        public Map<String, String> getBody() {
            // Created on demand because Gson skips transient fields by default, so a parsed Feed
            // starts with null here.
            if (encodedValues == null) {
                encodedValues = new HashMap<>();
            }
            for (Map.Entry<String, String> entry : body.entrySet()) {
                // Skips a value equal to the one this method last wrote for that key. "a b" is
                // stored as "a+b" and recorded; on the next call "a+b" matches and is left alone,
                // where re-encoding would give "a%2Bb". A null value is not skipped and reaches
                // URLEncoder.encode, which throws NullPointerException that this catch does not
                // handle.
                if (entry.getValue() != null && entry.getValue().equals(encodedValues.get(entry.getKey()))) {
                    continue;
                }
                try {
                    // Writes through the entry into body itself, so the encoding persists on the
                    // stored map.
                    entry.setValue(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    encodedValues.put(entry.getKey(), entry.getValue());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return body;
        }

        public String getType() {
            return type;
        }
    }


    /**
     * Names for the product, entertainment and media content types, read-only.
     */
    public class Types {
        String product;
        String entertainment;
        String media;

        public String getEntertainment() {
            return entertainment;
        }

        public String getProduct() {
            return product;
        }

        public String getMedia() {
            return media;
        }
    }


}
