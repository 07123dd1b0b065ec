// Stand-in for Firebase Performance Monitoring's Trace (com.google.firebase.perf.metrics),
// compiled into the app because the real library needs Google's servers. A plain record of a
// trace's name, attributes and start and stop times; nothing uploads it.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private long startTimeMillis;
    private long stopTimeMillis;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startTimeMillis = System.currentTimeMillis();
    }

    public void stop() {
        stopTimeMillis = System.currentTimeMillis();
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }
}
