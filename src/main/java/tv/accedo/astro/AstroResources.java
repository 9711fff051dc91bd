package tv.accedo.astro;

import com.tribe.mytribe.R;

/**
 * Resource arrays the app reads by name.
 */
public final class AstroResources {

    private AstroResources() {
    }

    public static final class CustomHeaderStyleable {

        /**
         * Attributes of the expanded cast controller's style; index 2 is the array of button
         * types shown in its four slots.
         */
        public static final int[] CastExpandedController = R.styleable.CastExpandedController;

        private CustomHeaderStyleable() {
        }
    }
}
