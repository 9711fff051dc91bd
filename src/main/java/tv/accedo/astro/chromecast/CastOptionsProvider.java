/*
 * Provides the Cast framework's options: the receiver application id comes from AppEnvManager,
 * media intents go to MyMediaIntentReceiver, artwork is chosen by WebImagePicker, and both the
 * notification and the expanded controller open ExpandedControlsActivity. getCastOptions builds
 * from the inside out: notification options first, because the media options embed them, then the
 * media options, which are embedded in the final CastOptions.
 */
package tv.accedo.astro.chromecast;

import android.content.Context;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.common.images.WebImage;

import java.util.List;

import tv.accedo.astro.service.AppEnvManager;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {

        // Tapping the notification opens the same activity that is set as the expanded controller
        // below.
        NotificationOptions notificationOptions = new NotificationOptions.Builder().setActions(null, null)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName()).build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()

                .setMediaIntentReceiverClassName(MyMediaIntentReceiver.class.getName())

                .setImagePicker(new WebImagePicker())

                .setNotificationOptions(notificationOptions)

                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName()).build();

        CastOptions castOptions = new CastOptions.Builder()
                .setReceiverApplicationId(AppEnvManager.getChromeCastID())
                .setCastMediaOptions(mediaOptions).build();

        return castOptions;
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

    /**
     * Helper class that selects an Image
     */
    private static class WebImagePicker extends ImagePicker {
        /**
         * Returns null when there is no metadata or no image; a single image serves every type,
         * otherwise type 0 gets the first image and any other type the second, e.g. three images
         * with type 1 yield images.get(1).
         */
        @Override
        public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
            if ((mediaMetadata == null) || !mediaMetadata.hasImages()) {
                return null;
            } else {
                List<WebImage> images = mediaMetadata.getImages();
                if (images.size() == 1) {
                    return images.get(0);
                } else {
                    if (type == 0) {
                        return images.get(0);
                    } else {
                        return images.get(1);
                    }
                }
            }
        }
    }

}
