package com.google.firebase.perf.metrics;

/**
 * Stand-in for a Firebase Performance trace: starting and stopping it reports nothing.
 */
public class Trace {

    public Trace(String name) {
    }

    public void start() {
    }

    public void stop() {
    }
}
