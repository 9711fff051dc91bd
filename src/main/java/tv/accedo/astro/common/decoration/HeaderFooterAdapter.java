/*
 * Wraps a subclass's list rows between one header at adapter position 0 and one footer at the last
 * position, so the count is always the list count plus two. The view type chooses which abstract
 * factory creates the holder. A null header or footer holder is replaced by an empty Space inside
 * a NoClickViewHolder, which binding then skips. List positions are shifted down by one before
 * they reach bindListViewHolder.
 */
package tv.accedo.astro.common.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Space;

/**
 * An adapter that provides support for header and footer items
 */
public abstract class HeaderFooterAdapter<ListType extends RecyclerView.ViewHolder,
        HeaderType extends RecyclerView.ViewHolder,
        FooterType extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Unless a subclass overrides getItemViewType, every list row gets type 0, and that value is
     * what createListViewHolder receives; 101 and 102 keep the header and footer apart from it.
     */
    private final static int TYPE_LIST_ITEM = 0;
    private final static int TYPE_HEADER = 101;
    private final static int TYPE_FOOTER = 102;


    /**
     * Creates a header holder.
     * When null is returned, an empty view that does not support clicks is used instead.
     */
    public abstract HeaderType createHeaderViewHolder(ViewGroup parent);
    public abstract ListType createListViewHolder(ViewGroup parent, int viewType);

    public abstract void bindHeaderViewHolder(HeaderType holder);
    public abstract void bindListViewHolder(ListType holder, int position);
    public abstract int getListItemCount();

    public abstract FooterType createFooterViewHolder(ViewGroup parent);
    public abstract void bindFooterViewHolder(FooterType holder);

    @Override
    public int getItemViewType(int position) {
        // The header test comes first: with no list items the count is 2, so position 0 is the
        // header and position 1 the footer.
        if(position == 0)
            return TYPE_HEADER;

        if(position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        return TYPE_LIST_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER: {
                HeaderType holder = createHeaderViewHolder(parent);
                if(holder == null) {
                    // An empty Space stands in so the adapter still has a view at that position
                    // without any subclass content.
                    return new NoClickViewHolder(new Space(parent.getContext()));
                } else {
                    return holder;
                }
            }
            case TYPE_FOOTER: {
                FooterType holder = createFooterViewHolder(parent);
                if(holder == null) {
                    return new NoClickViewHolder(new Space(parent.getContext()));
                } else {
                    return holder;
                }
            }
            default:
                return createListViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any NoClickViewHolder, including the placeholders above, is skipped, so the bind methods
        // only get holders of their declared types.
        if (!(holder instanceof NoClickViewHolder))
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    bindHeaderViewHolder((HeaderType) holder);
                    break;
                case TYPE_FOOTER:
                    bindFooterViewHolder((FooterType) holder);
                    break;
                default:
                    // Adapter position 3, for example, becomes list index 2, because the header
                    // occupies position 0.
                    bindListViewHolder((ListType) holder, position - 1);
                    break;
            }
    }

    @Override
    public final int getItemCount() {
        return 2 + getListItemCount();
    }
}
