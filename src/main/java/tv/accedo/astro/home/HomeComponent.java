package tv.accedo.astro.home;

import dagger.Subcomponent;

/**
 * Dagger subcomponent, reached through plus(new HomePresenterModule()) in the fragment.
 */
@Subcomponent(
        modules = HomePresenterModule.class
)
public interface HomeComponent {
    void inject(HomeFragment homeFragment);
}
