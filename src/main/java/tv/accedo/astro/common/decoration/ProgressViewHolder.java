/*
 * Holder for a progress row that looks up R.id.progress_bar and turns clickable off, which stops
 * ItemViewHolder's select and deselect notifications.
 */
package tv.accedo.astro.common.decoration;

import android.view.View;
import android.widget.ProgressBar;

import com.tribe.mytribe.R;

public class ProgressViewHolder<T> extends ItemViewHolder<T> {
    private ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        setClickable(false);
    }
}
