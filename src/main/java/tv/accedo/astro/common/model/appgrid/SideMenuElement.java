/*
 * Side-menu item with an optional list of submenus read from the JSON key "submenu". Two nested
 * enums turn a path string into a page kind or a genre, falling back to UNKNOWN when nothing
 * matches.
 */
package tv.accedo.astro.common.model.appgrid;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SideMenuElement extends MenuElement {

    @SerializedName("submenu")
    private List<SubMenuElement> submenus;

    public List<SubMenuElement> getSubmenus() {
        return submenus;
    }

    /**
     * Each page pairs a path with a user-page flag; the one-argument constructor sets the flag to
     * false.
     */
    public enum MenuPage {
        // Non-user interactable pages
        HOME("tribe://home"),
        TVSHOW("tribe://tvshows"),
        MOVIES("tribe://movies"),
        SPORTS("tribe://sports"),
        CHANNELS("tribe://channels"),
        CUSTOMER_SUPPORT("tribe://customersupport"),
        SETTINGS("tribe://settings"),
        LOGOUT("tribe://logout"),
        PLAYLIST("tribe://playlist", false),

        // User interactable pages
        WATCHLIST("tribe://watchlist", true),
        RECENTLY_WATCHED("tribe://recentlywatched", true),
        PROFILE("tribe://userProfile", true),


        DETAILTVSHOW("tribe://detailtvshows"),
        DETAILMOVIE("tribe://detailmovie"),
        WEBPAGE("tribe://webpage"),
        PROGRAM_DETAIL("tribe://programDetail"),
        COUPON("tribe://coupon"),
        FREE_VIDEO("tribe://freeVideo"),


        UNKNOWN("");

        private String mPath;
        private boolean mUserPage;

        MenuPage(String path) {
            this(path, false);
        }

        MenuPage(String path, boolean userPage) {
            mPath = path;
            mUserPage = userPage;
        }

        public String getPath() {
            return mPath;
        }

        /**
         * True only for WATCHLIST, RECENTLY_WATCHED and PROFILE, the entries built with true.
         */
        public boolean isUserPage() {
            return mUserPage;
        }

        public static MenuPage from(String path) {
            if (path == null) {
                return UNKNOWN;
            }
            if (path.startsWith(TVSHOW.getPath())) {
                return TVSHOW;
            }
            if (path.startsWith(WEBPAGE.getPath())) {
                return WEBPAGE;
            }
            if (path.startsWith(MOVIES.getPath())) {
                return MOVIES;
            }
            // Checks in declaration order and returns the first whole-string match, ignoring case.
            for (MenuPage page : MenuPage.values()) {
                if (path.equalsIgnoreCase(page.getPath())) {
                    return page;
                }
            }

            return UNKNOWN;
        }

    }

    public enum MenuGenre {
        RECENTLY_ADDED("recently_added"),
        RECOMMENDED("recommended"),
        COMEDY("comedy"),
        DRAMA("drama"),
        FAMILY("family"),
        ENTERTAINMENT("entertainment"),
        ACTION("action"),
        HORROR("horror"),
        ROMANCE("romance"),
        UNKNOWN("");

        private String mPath;

        MenuGenre(String path) {
            mPath = path;
        }

        public String getPath() {
            return mPath;
        }

        /**
         * Whole-string match ignoring case, with no prefix rule: "Comedy" gives COMEDY, but
         * "comedy_2" gives UNKNOWN. Null and "" also give UNKNOWN, because no branch compares
         * against UNKNOWN's empty path.
         */
        public static MenuGenre from(String path) {
            if (path == null) {
                return UNKNOWN;
            }

            if (path.equalsIgnoreCase(RECENTLY_ADDED.getPath())) {
                return RECENTLY_ADDED;
            }
            if (path.equalsIgnoreCase(RECOMMENDED.getPath())) {
                return RECOMMENDED;
            }
            if (path.equalsIgnoreCase(COMEDY.getPath())) {
                return COMEDY;
            }
            if (path.equalsIgnoreCase(DRAMA.getPath())) {
                return DRAMA;
            }
            if (path.equalsIgnoreCase(FAMILY.getPath())) {
                return FAMILY;
            }
            if (path.equalsIgnoreCase(ENTERTAINMENT.getPath())) {
                return ENTERTAINMENT;
            }
            if (path.equalsIgnoreCase(ACTION.getPath())) {
                return ACTION;
            }
            if (path.equalsIgnoreCase(HORROR.getPath())) {
                return HORROR;
            }
            if (path.equalsIgnoreCase(ROMANCE.getPath())) {
                return ROMANCE;
            }
            return UNKNOWN;
        }

    }
}
