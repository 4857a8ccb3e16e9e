package dd.solverio;

import backend.BackendServer;

/**
 * Starts the backend stand-in once for the JVM and points the app's settings at it.
 */
public final class TestBackend {

    private static final String[] SETTINGS = {"solverio.api.url", "solverio.geo.url", "solverio.bg.url", "solverio.weather.url"};

    private static BackendServer server;

    public static synchronized BackendServer start() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            for (String setting : SETTINGS) {
                System.setProperty(setting, server.url());
            }
        }
        return server;
    }
}
