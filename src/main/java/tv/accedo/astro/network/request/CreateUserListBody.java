/*
 * Request body that pairs a new list's title with the id of its owner.
 */
package tv.accedo.astro.network.request;

public class CreateUserListBody {

    private String title;
    private String ownerId;

    public CreateUserListBody(String title, String ownerId) {
        this.title = title;
        this.ownerId = ownerId;
    }

}
