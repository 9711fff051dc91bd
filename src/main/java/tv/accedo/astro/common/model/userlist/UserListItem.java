/*
 * One entry of a user list, holding its own id, the id of its list, an about id, a title and a
 * description. Only the description can be changed after the entry is built.
 */
package tv.accedo.astro.common.model.userlist;

public class UserListItem {

    private String id, pluserlistitem$userListId, pluserlistitem$aboutId, guid, ownerId, title, description;

    /**
     * The description argument comes before the title, the reverse of the field order, so callers
     * must pass them in that order.
     */
    public UserListItem(String id, String userListId, String aboutId, String description, String title) {
        this.id = id;
        this.pluserlistitem$userListId = userListId;
        this.pluserlistitem$aboutId = aboutId;
        this.description = description;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getAboutId() {
        return pluserlistitem$aboutId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
