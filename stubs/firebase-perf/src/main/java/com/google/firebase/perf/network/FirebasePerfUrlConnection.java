/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection
 * (com.google.firebase.perf.network), written for this project from its callers: the network is
 * not measured, the connection and stream are the plain ones.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    /** Hands back the connection it is given. */
    public static Object instrument(Object connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
