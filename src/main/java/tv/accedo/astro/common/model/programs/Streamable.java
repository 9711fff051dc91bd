/*
 * A Playable that also reports through isAvailable whether it can be played now.
 */
package tv.accedo.astro.common.model.programs;

public interface Streamable extends Playable {
	boolean isAvailable();
}
