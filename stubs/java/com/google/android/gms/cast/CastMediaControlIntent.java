// Stand-in for the Cast SDK's CastMediaControlIntent (not served): media route categories for Cast
// receivers.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    /**
     * The route category of receivers that run the given receiver application.
     */
    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId;
    }

    /**
     * True for any Cast route category, whatever receiver application it names.
     */
    public static boolean isCastCategory(String category) {
        return category != null && (category.equals(CATEGORY_CAST) || category.startsWith(CATEGORY_CAST + "/"));
    }
}
