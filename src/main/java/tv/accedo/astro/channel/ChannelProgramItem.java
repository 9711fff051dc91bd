/*
 * Holds one scheduled program's title, description and start and end times in epoch milliseconds.
 * From these it derives whether the program is airing now and how much of it has elapsed.
 */
package tv.accedo.astro.channel;

import java.io.Serializable;

public class ChannelProgramItem implements Serializable {
    private static final long serialVersionUID = -4158962260180744738L;
    private String title;
    private String desc;
    private long startTime;
    private long endTime;

    public ChannelProgramItem(String title, long startTimeMillis, long endTimeMillis, String desc) {
        this.title = title;
        this.startTime = startTimeMillis;
        this.endTime = endTimeMillis;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return desc;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isCurrent() {
        long curr = System.currentTimeMillis();
        // Both bounds are strict, so a program exactly at its start or end time counts as not
        // airing.
        return curr > startTime && curr < endTime;
    }

    public long getDuration() {
        return endTime - startTime;
    }

    public long getElapsed() {
        // Outside the airing window this returns 0 instead of a negative value or a value past the
        // end.
        return isCurrent() ? System.currentTimeMillis() - startTime : 0;
    }
}
