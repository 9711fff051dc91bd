// Stand-in for the Cast SDK's NotificationOptions (not served): the media notification's actions
// and the activity it opens. The stand-in posts no notification.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {

    private final List<String> actions;
    private final int[] compatActionIndices;
    private final String targetActivityClassName;

    private NotificationOptions(List<String> actions, int[] compatActionIndices, String targetActivityClassName) {
        this.actions = actions;
        this.compatActionIndices = compatActionIndices;
        this.targetActivityClassName = targetActivityClassName;
    }

    public List<String> getActions() {
        return actions;
    }

    public int[] getCompatActionIndices() {
        return compatActionIndices;
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {
        /**
         * In this stub the builder starts with no actions and no compact-view indices. The Cast
         * SDK's builder starts with the toggle-playback and stop-casting actions, both shown in
         * the compact view.
         */
        private List<String> actions = new ArrayList<>();
        private int[] compatActionIndices = new int[0];
        private String targetActivityClassName;

        /**
         * Null lists keep the defaults.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            if (actions != null) {
                this.actions = new ArrayList<>(actions);
            }
            if (compatActionIndices != null) {
                this.compatActionIndices = compatActionIndices.clone();
            }
            return this;
        }

        public Builder setTargetActivityClassName(String targetActivityClassName) {
            this.targetActivityClassName = targetActivityClassName;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, compatActionIndices, targetActivityClassName);
        }
    }
}
