/*
 * Static setters that place the injected UserListService and UserListItemService into a
 * WatchListRepository's package-visible userListApi and bookmarkApi fields.
 */
package tv.accedo.astro.repository;


import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;

public final class WatchListMembersInjector {
  public static void injectUserListApi(WatchListRepository instance, UserListService userListApi) {
    instance.userListApi = userListApi;
  }
  
  public static void injectBookmarkApi(WatchListRepository instance,
      UserListItemService bookmarkApi) {
    instance.bookmarkApi = bookmarkApi;
  }
}
