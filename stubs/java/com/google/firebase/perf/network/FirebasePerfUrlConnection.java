// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection
// (com.google.firebase.perf.network), compiled into the app because the real library needs
// Google's servers. instrument hands the connection back unchanged; nothing is measured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
