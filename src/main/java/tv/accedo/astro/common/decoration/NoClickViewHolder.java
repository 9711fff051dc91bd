package tv.accedo.astro.common.decoration;

import android.view.View;

/**
 * Variant of {@link ItemViewHolder} that sets its clickable state to false
 */
public class NoClickViewHolder<T> extends ItemViewHolder<T> {
    public NoClickViewHolder(View itemView) {
        super(itemView);
        // With clickable false, ItemViewHolder no longer reports select or deselect.
        setClickable(false);
    }
}
