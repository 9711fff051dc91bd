// Stand-in for the Cast SDK's CastMediaOptions (not served): the media intent receiver, image
// picker, notification options and expanded controller activity of the app.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {

    private final String mediaIntentReceiverClassName;
    private final ImagePicker imagePicker;
    private final NotificationOptions notificationOptions;
    private final String expandedControllerActivityClassName;

    private CastMediaOptions(Builder builder) {
        this.mediaIntentReceiverClassName = builder.mediaIntentReceiverClassName;
        this.imagePicker = builder.imagePicker;
        this.notificationOptions = builder.notificationOptions;
        this.expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
    }

    public String getMediaIntentReceiverClassName() {
        return mediaIntentReceiverClassName;
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static final class Builder {
        private String mediaIntentReceiverClassName = MediaIntentReceiver.class.getName();
        private ImagePicker imagePicker;
        private NotificationOptions notificationOptions = new NotificationOptions.Builder().build();
        private String expandedControllerActivityClassName;

        public Builder setMediaIntentReceiverClassName(String className) {
            this.mediaIntentReceiverClassName = className;
            return this;
        }

        public Builder setImagePicker(ImagePicker imagePicker) {
            this.imagePicker = imagePicker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            this.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            this.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
