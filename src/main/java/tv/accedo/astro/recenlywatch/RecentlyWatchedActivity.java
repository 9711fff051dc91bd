/*
 * Shows the recently watched list on top of the shared user-list screen. The overrides supply the
 * manager that provides and removes items, the menu page, the titles, the empty-state text and the
 * adapter. The base class decides when each one is called. New or changed items are moved to the
 * front of the list.
 */
package tv.accedo.astro.recenlywatch;

import android.support.v7.widget.RecyclerView;

import com.tribe.mytribe.R;

import java.util.List;

import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.userlist.UserListActivity;
import tv.accedo.astro.userlist.UserListManager;

public class RecentlyWatchedActivity extends UserListActivity {


    /**
     * userListItemId is passed on but not used by createAdapter.
     */
    @Override
    protected RecyclerView.Adapter createAdapter2(int userListItemId) {
        return createAdapter(userListItemId);
    }

    @Override
    protected UserListManager getUserListManager() {
        return RecentlyWatchedManager.getInstance();
    }

    @Override
    protected rx.a_2<List<UserListItem>> getUserListItems() {
        // Reads through getUserListManager, so items come from the RecentlyWatchedManager
        // singleton.
        return getUserListManager().getItems();
    }

    @Override
    protected SideMenuElement.MenuPage getMenuPage() {
        return SideMenuElement.MenuPage.RECENTLY_WATCHED;
    }

    @Override
    protected String getPageTitle() {
        return "Recently Watched";
    }

    @Override
    protected String getSubtitle() {
        return "Recently Watched";
    }

    /**
     * This string and the resource in getEmptyMessageResId are two different resources.
     */
    @Override
    protected String getEmptyMessage() {
        return getString(R.string.pageRecentlyWatched);
    }

    protected RecentlyWatchedAdapter createAdapter(int userListItemId) {
        // The same adapterCallback is passed for three callback parameters, and the last argument
        // is null.
        return new RecentlyWatchedAdapter(getAdapterData(), adapterCallback, adapterCallback, adapterCallback, null);
    }

    @Override
    protected boolean onProgramOptionSelected(BaseProgram program, OptionMenuItem optionSelected) {
        // The base class gets the first chance to handle the option. REMOVE_FROM_RECENTLY_WATCHED
        // is handled here only if it declines, and true is returned only after this method removes
        // the item.
        if (!super.onProgramOptionSelected(program, optionSelected)){
            switch (optionSelected){
                case REMOVE_FROM_RECENTLY_WATCHED:
                    removeUserListItem(program.getUserListItemId());
                    return true;
            }
        }
        return false;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.txtNoHistroyItemsInCategory;
    }

    @Override
    protected void replaceItems(List dest, List modified) {
        // removeAll uses equals, so old copies of the changed items are dropped before the changed
        // items go in at index 0 in their given order. For dest [A, B, C] and modified [C], the
        // result is [C, A, B].
        dest.removeAll(modified);
        dest.addAll(0, modified);
    }

}
