/*
 * Keeps a header row's count and see-all text views and sends clicks on either of them to one
 * shared listener; the rest of the row gets no click handler here.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;
import android.widget.TextView;

import com.tribe.mytribe.R;

public class HeaderViewHolder extends SimpleViewHolder {

    public TextView countView;
    public TextView seeAllView;
    /**
     * Same object as itemView, kept as a public field.
     */
    public View view;

    private final View.OnClickListener clickListener;

    public HeaderViewHolder(View view, View.OnClickListener clickListener) {
        super(view);
        this.view = view;
        this.clickListener = clickListener;

        countView = (TextView) view.findViewById(R.id.header_count);

        seeAllView = (TextView) view.findViewById(R.id.header_see_all);

        seeAllView.setOnClickListener(this.clickListener);
        countView.setOnClickListener(this.clickListener);
    }
}
