package tv.accedo.astro.userlist;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BaseUserListRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.PageRepository;
import tv.accedo.astro.repository.WatchListRepository;

/**
 * Helper methods for user list.
 */
public class UserListHelper {
    /**
     * Matches user list items to programs by their about id and notifies the listener
     * for every match found.
     *
     * @param userLists user list items
     * @param programs  programs to match against
     * @param listener  notified for each matched item and program, may be null
     * @return the given programs
     */
    public static List<BaseProgram> matchPrograms(List<UserListItem> userLists,
                                                  List<BaseProgram> programs, ProgramMatchListener listener) {
        // Copy so that removing matched items leaves the caller's list untouched; a null userLists
        // fails here.
        List<UserListItem> userListItems = new ArrayList<>(userLists);
        if (programs != null) {
            for (BaseProgram program : programs) {
                for (int i = 0; i < userListItems.size(); i++) {
                    UserListItem try2be = userListItems.get(i);
                    if (try2be.getAboutId() == null) {
                        continue;
                    }
                    if (StringUtils.toProgramId(try2be.getAboutId()).equals(program.getGuid())) {
                        if (listener != null) {
                            listener.onMatched(try2be, program);
                        }
                        // A matched item is removed so it can match no later program. The break
                        // runs straight after, so the shifted indices are never read.
                        userListItems.remove(i);
                        break;
                    }
                }
            }
        }
        // Returns the same list, unchanged, or null when programs is null.
        return programs;
    }

    /**
     * gets all About ids from user list response.
     *
     * @param userListItems user list items from response
     * @return about Ids
     */
    public static String[] getAboutIds(List<UserListItem> userListItems, boolean sendResumePoint) {
        // The array has the same length and order as the input; an empty list gives an empty
        // array.
        final String[] aboutIds = new String[userListItems.size()];
        for (int i = 0; i < userListItems.size(); i++) {
            aboutIds[i] = StringUtils.toProgramId(userListItems.get(i).getAboutId());
        }
        return aboutIds;
    }

    public static void refreshUserLists(final UserListItemService userListItemService) {
        // When logged out, nothing is refreshed, not even the page repository.
        if (!AuthRepository.getInstance().isLoggedIn()) {
            return;
        }
        // Local lists are updated only if the watch list or bookmarks were loaded before.
        boolean shouldRefresh = !WatchListRepository.getInstance().isNotSubscribed() || !BookmarkRepository.getInstance().isNotSubscribed();
        if (shouldRefresh) {
            BaseUserListRepository.updateLocalLists(userListItemService);
        }
        if (PageRepository.getInstance().isAvailable()) {
            PageRepository.getInstance().refresh();
        }
    }

    /**
     * Unlike refreshUserLists, this checks neither login nor loaded state.
     */
    public static void refreshAll(final UserListItemService userListItemService) {
        BaseUserListRepository.updateLocalLists(userListItemService);
        PageRepository.getInstance().refresh();
    }

    public interface ProgramMatchListener {
        void onMatched(UserListItem try2be, BaseProgram program);
    }

    /**
     * Utility function to show feedback: the message as a snackbar, or an error toast.
     */
    public static void showFeedback(View view, String message, boolean isTeamSelection) {
        displayFeedback(view, message, isTeamSelection);
    }

    private static void displayFeedback(View view, String message, boolean isTeamSelection) {
        // Only the snackbar shows the message; the error toast uses only the view's context.
        if (isTeamSelection) {
            MessageUtils.showSnackbarNoAction(message);
        } else {
            MessageUtils.showErrorToast(view.getContext());
        }
    }
}
