/*
 * Dagger subcomponent that uses FreeVideoModule to fill FreeVideoFragment's injected fields.
 */
package tv.accedo.astro.freevideopage;

import dagger.Subcomponent;

@Subcomponent(
        modules = FreeVideoModule.class
)
public interface FreeVideoFragmentInjector {
    void inject(FreeVideoFragment freeVideoFragment);
}
