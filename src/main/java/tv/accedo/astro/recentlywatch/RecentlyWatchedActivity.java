/*
 * Configures the shared user-list screen for recently watched programs. It supplies the adapter,
 * the bookmark repository as the list store and source, the page title, the empty-list message,
 * the side-menu page and the analytics screen names. The only option handled here beyond the base
 * class is removal from recently watched, which removes the item by the program's user-list item
 * id.
 */
package tv.accedo.astro.recentlywatch;

import android.support.v7.widget.RecyclerView;

import java.util.List;

import rx.Observable;

import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.repository.BaseUserListRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.userlist.UserListActivity;

public class RecentlyWatchedActivity extends UserListActivity<RecentlyWatchedAdapter> {


    @Override
    protected RecentlyWatchedAdapter createAdapter(int position) {
        return newAdapter(position);
    }

    @Override
    protected BaseUserListRepository getUserListRepository() {
        // The bookmark repository is a singleton, so this screen reads and removes items in the
        // same shared list that other users of that repository see.
        return BookmarkRepository.getInstance();
    }


    @Override
    protected Observable<List<UserListItem>> getUserListSource() {
        return getUserListRepository().getUserListItems();
    }

    @Override
    protected SideMenuElement.MenuPage getMenuPage() {
        return SideMenuElement.MenuPage.RECENTLY_WATCHED;
    }

    @Override
    protected String getPageTitle() {
        return getString(com.tribe.mytribe.R.string.pageRecentlyWatched);
    }

    @Override
    protected int getEmptyMessageResId() {
        return com.tribe.mytribe.R.string.txtNoHistroyItemsInCategory;
    }

    @Override
    protected boolean onProgramMenuItem(BaseProgram program, OptionMenuItem option) {
        // The base class gets the option first; the remove case is checked only when the base
        // returns false, and true is returned only when this override removes the item.
        if (!super.onProgramMenuItem(program, option)) {
            switch (option) {
                case REMOVE_FROM_RECENTLY_WATCHED:
                    removeItem(program.getUserListItemId());
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
    @Override
    protected 
     void filterPrograms(List<BaseProgram> airingNowPrograms, List<BaseProgram> recentItems) {
        // removeAll followed by an insert at index 0 moves the recent items to the front without
        // duplicates, using BaseProgram equality; e.g. airing [A,B,C] with recent [C] becomes
        // [C,A,B].
        airingNowPrograms.removeAll(recentItems);
        airingNowPrograms.addAll(0, recentItems);
    }





    protected RecentlyWatchedAdapter newAdapter(int pos) {
        // One action listener fills the program, select and deselect listener roles, and the item
        // list starts as null.
        return new RecentlyWatchedAdapter(getLocalizedStringProvider(), actionListener,
                actionListener, actionListener, null);
    }

    @Override
    protected String getScreenName() {
        return "Recently Watched";
    }

    @Override
    protected String getScreenCategory() {
        return "Recently Watched";
    }


}
