package tv.accedo.astro.analytics.gtm;

import android.content.Context;


/**
 * Member injection for {@link GtmManager}.
 */
public final class GtmManagerInjector {

    /**
     * Injects the context into an instance of {@link GtmManager}.
     */
    public static void injectContext(GtmManager instance, Context context) {
        // The field is package-private so that this injector, in the same package, can assign it.
        instance.context = context;
    }
}
