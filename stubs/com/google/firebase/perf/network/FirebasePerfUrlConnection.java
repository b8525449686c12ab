/*
 * Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served by Maven
 * Central): instrument() hands the connection back unchanged, so requests run without
 * performance tracing.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object wrapped) {
        return wrapped;
    }
}
