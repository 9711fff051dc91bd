package tv.accedo.astro;

import stubserver.StubServer;

/**
 * One stand-in server for the whole test run: the app keeps its AppGrid client and services for
 * the life of the process, so every test talks to the same server, which the development
 * environment reaches through the "tribe.appgrid.url" setting.
 */
public final class LocalServer {

    private static StubServer server;

    private LocalServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            server = StubServer.start();
            System.setProperty("tribe.appgrid.url", server.baseUrl());
        }
        return server;
    }
}
