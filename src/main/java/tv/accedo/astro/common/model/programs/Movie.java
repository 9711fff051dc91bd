/*
 * Program type that adds nothing to BaseProgram except a public no-arg constructor.
 */
package tv.accedo.astro.common.model.programs;

public class Movie extends BaseProgram {

    public Movie() {
    }

}
