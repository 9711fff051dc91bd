// Stand-in for the Conviva client API (not served), as TribePlayerFragment calls it: sessions are numbered and kept
// in memory with their metadata, attached state manager and ad state. What a session was told (its metadata and the
// player states reported while a state manager was attached) stays readable through getSessions() after cleanup.
package com.conviva.api;

import com.conviva.api.player.PlayerStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    public static final class Session {
        public final ContentMetadata metadata;
        private final List<PlayerStateManager.PlayerState> playerStates = new ArrayList<>();
        private boolean ended;
        PlayerStateManager stateManager;
        boolean inAdBreak;
        AdPosition adPosition;

        Session(ContentMetadata metadata) {
            this.metadata = metadata;
        }

        /**
         * Records a state of the attached player.
         */
        public synchronized void report(PlayerStateManager.PlayerState state) {
            playerStates.add(state);
        }

        /**
         * The player states reported to this session, oldest first.
         */
        public synchronized List<PlayerStateManager.PlayerState> getPlayerStates() {
            return new ArrayList<>(playerStates);
        }

        /**
         * Whether the session was cleaned up.
         */
        public synchronized boolean isEnded() {
            return ended;
        }
    }

    private static final List<Session> created = new ArrayList<>();

    /**
     * Every session created in this process, oldest first.
     */
    public static List<Session> getSessions() {
        synchronized (created) {
            return new ArrayList<>(created);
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
        Session session = new Session(metadata);
        sessions.put(sessionId, session);
        synchronized (created) {
            created.add(session);
        }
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
        stateManager.attach(null);
    }

    /**
     * Attaches the player: its current state is reported to the session, and so is each later one.
     */
    public void attachPlayer(int sessionId, PlayerStateManager stateManager) throws ConvivaException {
        Session session = session(sessionId);
        session.stateManager = stateManager;
        stateManager.attach(session);
    }

    /**
     * Detaches the player from the session.
     */
    public void a(int sessionId) throws ConvivaException {
        Session session = session(sessionId);
        if (session.stateManager != null) {
            session.stateManager.attach(null);
        }
        session.stateManager = null;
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
        Session session = session(sessionId);
        a(sessionId);
        synchronized (session) {
            session.ended = true;
        }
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
