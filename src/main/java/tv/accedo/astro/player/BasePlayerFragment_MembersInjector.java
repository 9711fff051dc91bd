/*
 * Empty final class with no members; it injects nothing.
 */
package tv.accedo.astro.player;


public final class BasePlayerFragment_MembersInjector {

}
