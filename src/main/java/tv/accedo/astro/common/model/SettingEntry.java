/*
 * Immutable row description holding an int type, a display text and whether a right arrow is
 * shown, all fixed by the constructor.
 */
package tv.accedo.astro.common.model;

public class SettingEntry {
    private int type;
    private String text;
    private boolean showRightArrow;

    public SettingEntry(int type, String text, boolean showRightArrow) {
        this.type = type;
        this.text = text;
        this.showRightArrow = showRightArrow;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isShowRightArrow() {
        return showRightArrow;
    }
}
