package tv.accedo.astro.resources;

import com.tribe.mytribe.R;

/**
 * Styleable arrays read by the detail header views.
 */
public final class CustomHeaderStyleable {

    /**
     * Attributes of a header view in a layout; index 0 is the header layout to inflate.
     */
    public static final int[] CustomHeaderView = R.styleable.CustomHeaderView;

    private CustomHeaderStyleable() {
    }
}
