// Stand-in for the outside bandwidth-class service's device sampler (obfuscated com.a.a.a.c):
// start (b) and stop (c) only mark whether sampling runs.
package com.a.a.a;

public class c {

    private static final c INSTANCE = new c();

    private boolean sampling;

    public static c a() {
        return INSTANCE;
    }

    public synchronized void b() {
        sampling = true;
    }

    public synchronized void c() {
        sampling = false;
    }
}
