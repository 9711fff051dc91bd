/*
 * Lets an implementer receive a HomeFragment instance through one attach call.
 */
package tv.accedo.astro.home;

public interface HomeFragmentCallback {
    public void attachFragment(HomeFragment instance);
}
