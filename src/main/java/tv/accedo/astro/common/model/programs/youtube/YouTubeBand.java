/*
 * Contract for a serializable band of YouTube content that exposes only an id and a title.
 */
package tv.accedo.astro.common.model.programs.youtube;

import java.io.Serializable;

public interface YouTubeBand extends Serializable {

    String getId();

    String getTitle();
}
