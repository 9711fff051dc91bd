// Stand-in for the Cast SDK's ControlButtonsContainer (not served): a UI with a fixed number of
// media button slots.
package com.google.android.gms.cast.framework.media.widget;

import android.widget.ImageView;

import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public interface ControlButtonsContainer {
    int getButtonSlotCount();

    int getButtonTypeAt(int index) throws IndexOutOfBoundsException;

    ImageView getButtonImageViewAt(int index) throws IndexOutOfBoundsException;

    UIMediaController getUIMediaController();
}
