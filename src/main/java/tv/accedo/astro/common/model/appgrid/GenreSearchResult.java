/*
 * Wraps a GenreSearch with a result count. The constructor does not copy the wrapped object's
 * fields, so the getters inherited from GenreSearch return null or false; read the genre data
 * through getGenreSearchObject.
 */
package tv.accedo.astro.common.model.appgrid;

public class GenreSearchResult extends GenreSearch{

    private GenreSearch genreSearchObject;
    /**
     * 0 until setResultCount runs.
     */
    private int resultCount;

    public GenreSearchResult (GenreSearch genreSearchObject) {
        this.genreSearchObject = genreSearchObject;
    }

    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public GenreSearch getGenreSearchObject() {
        return genreSearchObject;
    }

    public void setGenreSearchObject(GenreSearch genreSearchObject) {
        this.genreSearchObject = genreSearchObject;
    }
}
