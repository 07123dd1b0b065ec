// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance),
// compiled into the app because the real library needs Google's servers. newTrace hands out a
// plain Trace record that nothing uploads.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
