/*
 * Callback receiving a single Throwable when a player reports an error.
 */
package tv.accedo.astro.player;

public interface PlayerErrorListener {
    void onError(Throwable throwable);

}
