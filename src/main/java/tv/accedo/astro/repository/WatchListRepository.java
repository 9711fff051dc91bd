/*
 * Fills BaseUserListRepository for the watch list. It supplies the two injected services, the list
 * name "watchlist", and reading and writing of the watch-list id on AccountInfo. The constructor
 * injects the services after super() runs, so they are null during the base constructor.
 */
package tv.accedo.astro.repository;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;

public class WatchListRepository extends BaseUserListRepository implements UserListRepository {

  UserListService userListApi;
  UserListItemService bookmarkApi;

  public static final WatchListRepository getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public WatchListRepository() {
    super();
    BaseApplication.getInstance().getComponent().inject(this);
  }

  @Override
  public UserListService getUserListApi() {
    return userListApi;
  }

  @Override
  public UserListItemService getUserItemApi() {
    return bookmarkApi;
  }

  @Override
  protected String getProfileId() {
    // Reads the id that storeListId below writes, so a list id stored there is the one used here.
    return AuthRepository.getInstance().getAccountInfo().getMyWatchListId();
  }

  /**
   * Adds the program to the watch list. A program already in it fails with
   * UserListItemAlreadyAddedException and a list of 300 items with UserListOversizedException,
   * before anything is sent.
   */
  public Observable<UserListItem> addToList(UserListItemService service, String programId) {
    // Items are added with an empty description and true as the last flag, where bookmarks pass a
    // timestamp and false.
    return addItemWithProgram(service, programId, getListName(), "", true);
  }

  @Override
  protected void storeListId(AccountInfo info, String listId) {
    info.setMyWatchListId(listId);
  }

  @Override
  protected String getListName() {
    return "watchlist";
  }

  private static class InstanceHolder {
    private static final WatchListRepository INSTANCE = new WatchListRepository();
  }
}
