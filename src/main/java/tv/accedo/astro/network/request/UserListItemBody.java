/*
 * Request body for adding an item to a user list. The prefixed field names, with their literal
 * dollar signs, become the JSON keys as written, and a nested Namespace object supplies the
 * namespace URI under the $xmlns key.
 */
package tv.accedo.astro.network.request;

public class UserListItemBody {

    // Field names are serialized as-is into the request JSON keys
    private String title;
    private String description;
    private String pluserlistitem$userListId;
    private String pluserlistitem$aboutId;
    private Namespace $xmlns;

    public UserListItemBody(String title, String description, String userListId, String aboutId) {
        this.title = title;
        this.description = description;
        this.pluserlistitem$userListId = userListId;
        this.pluserlistitem$aboutId = aboutId;
        // Every instance gets the same fixed namespace URI; callers cannot pass a different one.
        this.$xmlns = new Namespace("http://xml.theplatform.com/userprofile/data/UserListItem");
    }

    /**
     * Serializes as an object with a single pluserlistitem key holding the URI. That key matches
     * the prefix used by the field names above.
     */
    private static class Namespace {

        private String pluserlistitem;

        public Namespace(String pluserlistitem) {
            this.pluserlistitem = pluserlistitem;
        }
    }
}
