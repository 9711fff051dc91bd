/*
 * Abstract holder base for a given data type that adds nothing to BaseViewHolder beyond passing
 * the item view up.
 */
package tv.accedo.astro.common.viewholder;

import android.view.View;

import tv.accedo.astro.common.decoration.BaseViewHolder;

abstract public class GenericViewHolder<DataType> extends BaseViewHolder<DataType> {
    public GenericViewHolder(View itemView) {
        super(itemView);
    }

}
