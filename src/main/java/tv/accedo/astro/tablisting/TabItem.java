package tv.accedo.astro.tablisting;

/**
 * A tab with a title.
 */
public class TabItem {
    /**
     * Shown for the tab by TabPagerAdapter.getTabTitle.
     */
    private String title;

    public TabItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
