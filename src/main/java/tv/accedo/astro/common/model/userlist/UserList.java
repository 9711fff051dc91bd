/*
 * Models a user list of UserListItem entries. It offers a copy factory, a read-only view of the
 * entries, insertion at the front, removal by id, and extraction of each entry's about id.
 * addItem, removeItemById and getAboutIds all work directly on the one items list, so that list
 * must be present before any of them is called.
 */
package tv.accedo.astro.common.model.userlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import tv.accedo.astro.common.utils.StringUtils;

public class UserList {

    /**
     * Always returns a new UserList, even for null input. The items list is copied, so adding to
     * or removing from the copy leaves the source list unchanged, but both lists share the same
     * item objects.
     */
    public static UserList newUserListFrom(UserList userList) {
        UserList u = new UserList();
        if(userList != null) {
            u.id = userList.id;
            u.guid = userList.guid;
            u.updated = userList.updated;
            u.title = userList.title;
            u.description = userList.description;
            u.pluserlist$items = userList.pluserlist$items != null ? new ArrayList<>(userList.pluserlist$items) : null;
        }
        return u;
    }

    private String id;
    private String guid;
    private String updated;
    private String title;
    private String description;
    private List<UserListItem> pluserlist$items;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns an unmodifiable view, so changes must go through addItem or removeItemById. When
     * there is no list it returns a fresh empty list that is not attached to this object, so items
     * added to it are lost.
     */
    public List<UserListItem> getUserlistItems() {
        if(pluserlist$items != null) {
            return Collections.unmodifiableList(pluserlist$items);
        }
        return new ArrayList<>();
    }

    public void addItem(UserListItem item) {
        // Inserts at index 0, so the most recently added item comes first.
        pluserlist$items.add(0, item);
    }

    public void removeItemById(String id) {
        // Removes through the iterator so the list can change during the walk without a
        // ConcurrentModificationException. Every item whose id matches is removed, not only the
        // first.
        ListIterator<UserListItem> iterator = pluserlist$items.listIterator();
        while(iterator.hasNext()) {
            UserListItem item = iterator.next();
            if( item.getId().equals(id) )
                iterator.remove();
        }
    }

    /**
     * Returns one entry per item, in list order. With needShortId each about id is passed through
     * StringUtils.getLastPathSegment; otherwise it is copied unchanged.
     */
    public String[] getAboutIds(boolean needShortId) {
        String[] aboutIds = new String[pluserlist$items.size()];
        for( int i=0; i<pluserlist$items.size(); i++) {
            UserListItem item = pluserlist$items.get(i);
            String aboutId = item.getAboutId();
            if(needShortId) {
                aboutIds[i] = StringUtils.getLastPathSegment(aboutId);
            } else {
                aboutIds[i] = aboutId;
            }
        }
        return aboutIds;
    }
}
