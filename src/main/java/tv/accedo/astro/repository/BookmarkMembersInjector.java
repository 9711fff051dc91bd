/*
 * Static setters that place the injected UserListService and UserListItemService into a
 * BookmarkRepository's package-visible userListApi and bookmarkApi fields.
 */
package tv.accedo.astro.repository;


import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;

public final class BookmarkMembersInjector {
  public static void injectUserListApi(BookmarkRepository instance, UserListService userListApi) {
    instance.userListApi = userListApi;
  }
  
  public static void injectBookmarkApi(BookmarkRepository instance,
      UserListItemService bookmarkApi) {
    instance.bookmarkApi = bookmarkApi;
  }
}
