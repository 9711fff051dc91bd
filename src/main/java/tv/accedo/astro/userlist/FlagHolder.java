/*
 * Wraps one boolean flag, set once from the constructor argument.
 */
package tv.accedo.astro.userlist;

public class FlagHolder {
    private boolean enabled;
    public FlagHolder(boolean isLoading){
        enabled = isLoading;
    }
}
