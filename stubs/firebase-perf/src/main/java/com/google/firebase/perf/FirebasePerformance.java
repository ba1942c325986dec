/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase.perf), a vendor's service,
 * written for this project from its callers. Traces are timed and written to the log; nothing is
 * sent anywhere.
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public static Trace startTrace(String name) {
        Trace trace = getInstance().newTrace(name);
        trace.start();
        return trace;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
