package tv.accedo.astro.search.query;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One step of a queued search. The type picks what is fetched (0 series, 1 movies, 2 linear in
 * SearchFragment and SeeAllSearchResults, 3 profiles, 4 playlists or the end marker). In the see-all
 * screen start, end and step carry the language, genre and content filter indices; -1 means none.
 */
public class SearchQuery {

    /**
     * Set while the lists hold the empty-search (top results) feed instead of matches.
     */
    public static boolean ready;

    /**
     * Marks the people results as empty; nothing sets it, so it stays false.
     */
    public static boolean enabled;

    public int type;
    public int start = -1;
    public int end = -1;
    public int step = -1;

    public SearchQuery(int type) {
        this.type = type;
    }

    public SearchQuery(int type, int step) {
        this.type = type;
        this.step = step;
    }

    public SearchQuery(int type, int start, int end, int step) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.step = step;
    }

    /**
     * The search word as the "q" value, URL-encoded like the other feed parameters. A null word
     * gives null, so no "q" is sent.
     */
    public String encodeQuery(String word) {
        if (word == null) {
            return null;
        }
        try {
            return URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return word;
        }
    }
}
