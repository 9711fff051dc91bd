/*
 * Couples a program with the user list entry it belongs to. Both are fixed at construction and
 * read back through getters.
 */
package tv.accedo.astro.userlist;

import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;

public class ProgramUserItemPair {
    private BaseProgram program;
    private UserListItem userListItem;

    /**
     * Neither argument is checked, so either may be null.
     */
    public ProgramUserItemPair(BaseProgram program, UserListItem userListItem) {
        this.program = program;
        this.userListItem = userListItem;
    }

    public BaseProgram getProgram() {
        return program;
    }

    public UserListItem getUserListItem(){ return userListItem; }
}
