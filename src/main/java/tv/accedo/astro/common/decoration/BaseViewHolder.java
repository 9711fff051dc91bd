/*
 * A RecyclerView holder base that keeps the bound item and the root view it was built with, so
 * subclasses and listeners can read both later. bind stores the item through setItem, and getItem
 * returns null until one of them has run.
 */
package tv.accedo.astro.common.decoration;

import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder{
    private T item;
    private View itemView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public void setItem(T item) {
        this.item = item;
    }

    /**
     * Binds the row to item; holders that draw the item override this or setItem.
     */
    public void bind(T item) {
        setItem(item);
    }

    public T getItem() {
        return item;
    }

    public View getItemView() {
        return itemView;
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    /**
     * Below Android M, the older getColor(int) overload is used because the theme-aware overload
     * does not exist there; from M on, that overload is called with a null theme.
     */
    public int getColor2(int resourceId){
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return getResources().getColor(resourceId);
        else
            return getResources().getColor(resourceId, null);
    }
}
