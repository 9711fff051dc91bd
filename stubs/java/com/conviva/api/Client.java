// Stand-in for the Conviva client API (not served), as TribePlayerFragment calls it: sessions are numbered and kept
// in memory with their metadata, attached state manager and ad state; nothing is reported.
package com.conviva.api;

import com.conviva.api.player.PlayerStateManager;

import java.util.HashMap;
import java.util.Map;

public class Client {

    public enum ErrorSeverity {
        FATAL, WARNING
    }

    public enum AdStream {
        CONTENT, SEPARATE
    }

    public enum AdPlayer {
        CONTENT, SEPARATE
    }

    public enum AdPosition {
        PREROLL, MIDROLL, POSTROLL
    }

    private static class Session {
        final ContentMetadata metadata;
        PlayerStateManager stateManager;
        boolean inAdBreak;
        AdPosition adPosition;

        Session(ContentMetadata metadata) {
            this.metadata = metadata;
        }
    }

    private final b settings;
    private final c systemFactory;
    private final Map<Integer, Session> sessions = new HashMap<>();
    private int nextSessionId = 0;

    public Client(b settings, c systemFactory) {
        this.settings = settings;
        this.systemFactory = systemFactory;
    }

    public int createSession(ContentMetadata metadata) throws ConvivaException {
        int sessionId = nextSessionId++;
        sessions.put(sessionId, new Session(metadata));
        return sessionId;
    }

    public PlayerStateManager getPlayerStateManager() throws ConvivaException {
        return new PlayerStateManager();
    }

    public void releasePlayerStateManager(PlayerStateManager stateManager) throws ConvivaException {
        for (Session session : sessions.values()) {
            if (session.stateManager == stateManager) {
                session.stateManager = null;
            }
        }
    }

    public void attachPlayer(int sessionId, PlayerStateManager stateManager) throws ConvivaException {
        session(sessionId).stateManager = stateManager;
    }

    /**
     * Detaches the player from the session.
     */
    public void a(int sessionId) throws ConvivaException {
        session(sessionId).stateManager = null;
    }

    public void adStart(int sessionId, AdStream adStream, AdPlayer adPlayer, AdPosition adPosition) throws ConvivaException {
        Session session = session(sessionId);
        session.inAdBreak = true;
        session.adPosition = adPosition;
    }

    /**
     * Ends the ad break.
     */
    public void b(int sessionId) throws ConvivaException {
        session(sessionId).inAdBreak = false;
    }

    /**
     * Cleans up the session.
     */
    public void c(int sessionId) throws ConvivaException {
        session(sessionId);
        sessions.remove(sessionId);
    }

    private Session session(int sessionId) throws ConvivaException {
        Session session = sessions.get(sessionId);
        if (session == null) {
            throw new ConvivaException("No session " + sessionId);
        }
        return session;
    }
}
