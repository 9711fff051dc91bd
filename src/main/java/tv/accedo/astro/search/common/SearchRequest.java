/*
 * Holds the program type and paging of one search, and turns a user keyword into a URL-encoded
 * query that matches titles or actors.
 */
package tv.accedo.astro.search.common;

import java.net.URLEncoder;

/**
 * Wrapper for a search request
 */
public class SearchRequest {

    public ProgramType programType;
    /**
     * Stays -1 when the one-argument constructor is used. The same is true of limit.
     */
    public int offset = -1;
    public int limit = -1;

    /**
     * Static, so these flags are shared by every request.
     */
    public static boolean enableLogging = false;
    public static boolean enableCache = false;

    public enum ProgramType{
        SERIES,
        MOVIE,
        CHANNEL,
        PROFILE,
        PLAYLIST
    }

    public SearchRequest(ProgramType programType) {
        this.programType = programType;
    }

    public SearchRequest(ProgramType programType, int offset, int limit){
        this.programType = programType;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * Build search query
     * @param query user typed key word for searching
     * @return search query
     */
    public String buildSearchQuery(String query) {
        String searchQuery = "";

        try {
            String escaped = query == null ? null
                    : query.replace("\\", "\\\\").replace("\"", "\\\"");
            // A null query leaves null here. encode then throws, the empty catch keeps that null,
            // and null is returned.
            searchQuery = escaped == null ? null
                    : ( "title:\""+escaped+"\" OR actors.tight:\""+escaped+"\"");
            // For a"b the encoded text is title:"a\"b" OR actors.tight:"a\"b" in UTF-8.
            searchQuery = URLEncoder.encode(searchQuery, "UTF-8");
        } catch (Exception e) {
        }

        return searchQuery;
    }
}
