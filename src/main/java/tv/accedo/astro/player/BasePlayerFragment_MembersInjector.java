package tv.accedo.astro.player;

import dagger.MembersInjector;

/**
 * Has no members, so it injects nothing into BasePlayerFragment.
 */
public final class BasePlayerFragment_MembersInjector implements MembersInjector<BasePlayerFragment> {

}
