package tv.accedo.astro.channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains the channel selection state, e.g. the currently selected channel.
 */
public class ChannelSelection {

    /**
     * Stores whatever list setChannels receives, by reference.
     */
    private List<ChannelItem> channels = new ArrayList<>();

    public List<ChannelItem> getChannels() {
        return channels;
    }

    /**
     * Update the channel selection state with the new channel list.
     * The method will try to match the selected channel to the item in the new channel list, and
     * set the first item as the selected channel if nothing is selected.
     *
     * @param newChannels   the new channel list
     */
    public void setChannels(List<ChannelItem> newChannels) {
        // A null list throws on size() after the field is already replaced.
        this.channels = newChannels;

        if (newChannels.size() > 0) {
            // try to match selected channel
            if (selected != null) {
                // No break: when several items match, the last match becomes selected. Selection
                // always ends up pointing at an object from the new list.
                for (ChannelItem channel : newChannels) {
                    if (channel.isSameChannel(selected)) {
                        this.setSelected(channel);
                    }
                }
            }

            // if selected is still null, just select first channel
            if (selected == null) {
                setSelected(newChannels.get(0));
            }
        } else {
            // An empty list clears the selection.
            selected = null;
        }
    }

    public ChannelItem getSelected() {
        return selected;
    }

    public void selectChannel(int index) {
        // The index is not checked, so an out-of-range index throws from List.get.
        this.setSelected(channels.get(index));
    }

    // managed states
    private ChannelItem selected;

    private void setSelected(ChannelItem selected) {
        this.selected = selected;
    }

}
