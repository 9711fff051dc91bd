// Stand-in for the Conviva client API (not served), as TribePlayerFragment and TribePlayerConvivaListener call it:
// keeps the player state, bitrates and errors it is told, in memory, and reports each state to the session it is
// attached to.
package com.conviva.api.player;

import com.conviva.api.Client;
import com.conviva.api.ConvivaException;

import java.util.ArrayList;
import java.util.List;

public class PlayerStateManager {

    public enum PlayerState {
        STOPPED, PLAYING, BUFFERING, PAUSED, UNKNOWN
    }

    private PlayerState playerState = PlayerState.UNKNOWN;
    private int bitrateKbps = -1;
    private int renditionBitrateKbps = -1;
    private final List<String> errors = new ArrayList<>();
    private Client.Session session;

    /**
     * Sets the player state.
     */
    public void a(PlayerState state) throws ConvivaException {
        playerState = state;
        if (session != null) {
            session.report(state);
        }
    }

    /**
     * Attaches to a session (null detaches), which gets the current state at once.
     */
    public void attach(Client.Session session) {
        this.session = session;
        if (session != null && playerState != PlayerState.UNKNOWN) {
            session.report(playerState);
        }
    }

    /**
     * Sets the current bitrate.
     */
    public void a(int bitrate) throws ConvivaException {
        bitrateKbps = bitrate;
    }

    /**
     * Sets the bitrate of the rendition shown, in kbps.
     */
    public void b(int bitrateKbps) throws ConvivaException {
        renditionBitrateKbps = bitrateKbps;
    }

    public void sendError(String errorMessage, Client.ErrorSeverity severity) throws ConvivaException {
        errors.add(severity + ": " + errorMessage);
    }
}
