/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerfHttpClient
 * (com.google.firebase.perf.network), written for this project from its callers: the request is
 * run with the given client, unmeasured. As on a device, where the platform's HTTP client goes
 * through the system's proxy, a client that plans its own routes is given the system's proxy
 * settings (ProxySelector) first.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.protocol.HttpContext;

public class FirebasePerfHttpClient {

    @SuppressWarnings("deprecation")
    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
        if (client instanceof AbstractHttpClient) {
            ((AbstractHttpClient) client).setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
        }
        return client.execute(request, context);
    }
}
