/*
 * Contract for anything that can hand out a playback URL.
 */
package tv.accedo.astro.common.model.programs;

public interface Playable {
	String getUrl();
}
