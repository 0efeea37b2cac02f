package com.renlerel.dpstatus;

import server.BackendServer;

/** Starts the backend stand-in once per test JVM on the port that the app's base_url names. */
final class Backend {
    private static BackendServer server;

    static synchronized BackendServer start() throws Exception {
        if (server == null) {
            String base = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.base_url);
            server = BackendServer.start(android.net.Uri.parse(base).getPort());
        }
        return server;
    }
}
