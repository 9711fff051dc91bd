/*
 * Callback that receives the view raising an event and the item bound to it.
 */
package tv.accedo.astro.common.decoration;

import android.view.View;

public interface ItemListener<T> {
    void onItemEvent(View view, T data);
}
