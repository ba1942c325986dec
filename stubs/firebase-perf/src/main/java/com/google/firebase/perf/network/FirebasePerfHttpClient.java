/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerfHttpClient
 * (com.google.firebase.perf.network), written for this project from its callers: the request is
 * run with the given client, unmeasured.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class FirebasePerfHttpClient {

    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
        return client.execute(request, context);
    }
}
