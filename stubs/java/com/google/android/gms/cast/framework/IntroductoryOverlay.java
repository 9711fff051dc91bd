// Stand-in for the Cast SDK's IntroductoryOverlay (not served): the overlay that points a new user
// at the cast button. The stand-in draws nothing; it keeps the title and, like the real one with
// setSingleTime, counts as shown once shown, and tells its listener when removed.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.View;

public interface IntroductoryOverlay {

    void show();

    void remove();

    interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    class Builder {
        private final Activity activity;
        private final View view;
        private String titleText;
        private int overlayColor;
        private boolean singleTime;
        private OnOverlayDismissedListener listener;

        public Builder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOverlayColor(int colorResId) {
            this.overlayColor = colorResId;
            return this;
        }

        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            // The activity, view and overlay colour are never passed on, so they have no effect.
            return new StandInOverlay(titleText, singleTime, listener);
        }
    }

    final class StandInOverlay implements IntroductoryOverlay {
        /**
         * This flag is static and kept only in memory, so every overlay shares it and a new
         * process shows the overlay again; the real setSingleTime remembers the showing in the
         * app's preferences.
         */
        private static boolean shownOnce;

        private final String titleText;
        private final boolean singleTime;
        private final OnOverlayDismissedListener listener;
        private boolean showing;

        StandInOverlay(String titleText, boolean singleTime, OnOverlayDismissedListener listener) {
            this.titleText = titleText;
            this.singleTime = singleTime;
            this.listener = listener;
        }

        public String getTitleText() {
            return titleText;
        }

        public boolean isShowing() {
            return showing;
        }

        @Override
        public void show() {
            if (singleTime && shownOnce) {
                return;
            }
            shownOnce = true;
            showing = true;
        }

        @Override
        public void remove() {
            if (showing) {
                showing = false;
                if (listener != null) {
                    listener.onOverlayDismissed();
                }
            }
        }
    }
}
