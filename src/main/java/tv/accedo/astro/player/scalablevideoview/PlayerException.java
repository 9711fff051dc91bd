package tv.accedo.astro.player.scalablevideoview;

/**
 * A playback failure the player fragment reports through its error handling.
 */
public class PlayerException extends Exception {

    public PlayerException(String message) {
        super(message);
    }
}
