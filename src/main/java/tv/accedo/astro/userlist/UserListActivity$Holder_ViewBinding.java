/*
 * Copies the selection bar's close, select-all and trash views and its selected-count text into a
 * UserListActivity.Holder, and clears them again on unbind. The constructor looks each view up by
 * id and fails if one is missing from the layout.
 */
package tv.accedo.astro.userlist;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tribe.mytribe.R;

import tv.accedo.astro.common.view.CustomTextView;

public class UserListActivity$Holder_ViewBinding implements Unbinder {
    private UserListActivity.Holder holder;

    public UserListActivity$Holder_ViewBinding(UserListActivity.Holder holder, View view) {
        this.holder = holder;

        holder.btnClose = Utils.findRequiredView(view, R.id.btn_close, "field 'btnClose'");
        holder.btnSelectAll = Utils.findRequiredView(view, R.id.btn_selectAll, "field 'btnSelectAll'");
        holder.btnTrash = Utils.findRequiredView(view, R.id.btn_trash, "field 'btnTrash'");
        // The count view is also cast to CustomTextView, so a layout using another view type fails
        // here.
        holder.selectedCount = Utils.findRequiredViewAsType(view, R.id.selectedCount, "field 'selectedCount'", CustomTextView.class);
    }

    @Override
    public void unbind() {
        UserListActivity.Holder holder = this.holder;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields, so a second unbind call throws instead of
        // silently clearing again.
        this.holder = null;

        holder.btnClose = null;
        holder.btnSelectAll = null;
        holder.btnTrash = null;
        holder.selectedCount = null;
    }
}
