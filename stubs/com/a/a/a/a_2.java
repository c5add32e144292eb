// Stand-in for the outside bandwidth-class service's manager (obfuscated com.a.a.a.a_2): keeps
// its listeners; nothing here samples, so the class stays UNKNOWN.
package com.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    public interface a_3 {
        void a(b_2 bandwidthState);
    }

    private static final a_2 INSTANCE = new a_2();

    private final List<a_3> listeners = new ArrayList<a_3>();

    public static a_2 a() {
        return INSTANCE;
    }

    public synchronized void a(a_3 listener) {
        listeners.add(listener);
    }

    public synchronized void b(a_3 listener) {
        listeners.remove(listener);
    }

    public synchronized void b() {
        listeners.clear();
    }
}
