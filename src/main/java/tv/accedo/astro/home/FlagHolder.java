/*
 * Holds one boolean fixed at construction; nothing can change it later.
 */
package tv.accedo.astro.home;

public class FlagHolder {
    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag(){
        return flag;
    }
}
