/*
 * Sets up the shared user-list screen for the watch list by supplying its repository, page title,
 * side-menu page, screen name and category strings, and empty-state text. It also supplies an
 * adapter whose menus each include a remove option. Its item source combines watch-list items with
 * bookmark items, so each watch-list item carries the description of the bookmark for the same
 * program, or "0" when there is none. Menu choices reach onProgramMenuItem, which lets the base
 * class try first and handles removal only when the base class declines.
 */
package tv.accedo.astro.watchlist;

import android.support.v7.widget.RecyclerView;

import com.tribe.mytribe.R;

import java.util.List;

import rx.Observable;
import rx.functions.Func2;

import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.repository.BaseUserListRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.tablisting.TabItem;
import tv.accedo.astro.userlist.UserListActivity;

public class WatchlistActivity extends UserListActivity<WatchlistMenuProvider> {


    @Override
    protected WatchlistMenuProvider createAdapter(int position) {
        return newAdapter(position);
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.pageMyWatchList);
    }

    /**
     * The activity's single actionListener serves as menu, selection and deselection listener at
     * once, and the adapter starts with no program list.
     */
    protected WatchlistMenuProvider newAdapter(int position) {
        return new WatchlistMenuProvider(
                getLocalizedStringProvider(),
                actionListener,
                actionListener,
                actionListener,
                null
        );
    }

    /**
     * Returns true only when the base class did not handle the item and the item is
     * REMOVE_FROM_WATCHLIST, after removing the entry by its user-list item id; every other path
     * returns false.
     */
    @Override
    protected boolean onProgramMenuItem(BaseProgram program, OptionMenuItem menuItem) {
        if (!super.onProgramMenuItem(program, menuItem)) {
            switch(menuItem) {
                case REMOVE_FROM_WATCHLIST:
                    removeItem(program.getUserListItemId());
                    break;
                default:
                    return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected BaseUserListRepository getUserListRepository() {
        return WatchListRepository.getInstance();
    }

    @Override
    protected Observable<List<? extends TabItem>> createTabsObservable() {
        return super.createTabsObservable();
    }

    @Override
    protected Observable<List<UserListItem>> getUserListSource() {
        // Observable.zip pairs the n-th emission of each source, so nothing is emitted until both
        // the watch-list and bookmark sources have produced a list, and each pair yields one
        // combined list.
        return Observable.zip(getUserListRepository().getUserListItems(),
                     BookmarkRepository.getInstance().getUserListItems(),
                     new Func2<List<UserListItem>, List<UserListItem>, List<UserListItem>>() {
                         @Override
                         public List<UserListItem> call(List<UserListItem> try2be, List<UserListItem> lists) {
                             // Resetting every description first means an item with no matching
                             // bookmark ends with "0" rather than a value left over from an
                             // earlier emission.
                             for(UserListItem item:try2be) {
                                 item.setDescription("0");
                             }
                             // Every watch-list item is compared with every bookmark by normalised
                             // program id, and if several bookmarks match, the last one's
                             // description wins; 10 watch-list items and 20 bookmarks make 200
                             // comparisons.
                             for(UserListItem item:try2be) {
                                 for(UserListItem item2:lists) {
                                     if(StringUtils.toProgramId(item.getAboutId()).equals(StringUtils.toProgramId(item2.getAboutId()))) {
                                         item.setDescription(item2.getDescription());
                                     }
                                 }
                             }
                             // The list returned is the same instance the watch-list source
                             // emitted, now changed in place.
                             return try2be;
                         }
                     });

    }

    @Override
    protected SideMenuElement.MenuPage getMenuPage() {
        return SideMenuElement.MenuPage.WATCHLIST;
    }

    @Override
    protected String getScreenName() {
      return "My Watch List";
    }

    @Override
    protected String getScreenCategory() {
        return "My Watch List";
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.txtNoWatchlistItemsInCategory;
    }
}
