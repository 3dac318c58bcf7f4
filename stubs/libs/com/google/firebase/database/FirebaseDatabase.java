// Stand-in for the Firebase Realtime Database client, which is not served for a support-library app:
// one in-memory JSON tree per process; value listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private Object root;
    private final List<Object[]> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The flag is ignored here, so nothing is kept on disk, unlike Firebase, where enabling
     * persistence caches data on the device across restarts.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized void addListener(List<String> path, ValueEventListener l, boolean once) {
        if (!once) listeners.add(new Object[]{path, l});
        deliver(l, get(root, path));
    }

    /**
     * Every registration of the listener is dropped, whatever path it was added under, unlike
     * Firebase, where removing through a query detaches it only from that location.
     */
    synchronized void removeListener(ValueEventListener l) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[1] == l) listeners.remove(i);
        }
    }

    /** Writes each (path, value) pair, a null value deleting, then tells every listener whose value changed. */
    synchronized void write(Map<List<String>, Object> updates) {
        Object old = root;
        for (Map.Entry<List<String>, Object> e : updates.entrySet()) {
            root = set(root, e.getKey(), 0, toTree(e.getValue()));
        }
        for (Object[] r : listeners) {
            Object now = get(root, (List<String>) r[0]);
            if (!equal(get(old, (List<String>) r[0]), now)) deliver((ValueEventListener) r[1], now);
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void deliver(final ValueEventListener l, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map) node).get(key) : null;
        }
        return node;
    }

    /** Copy-on-write, so a node already handed out never changes; empty parents are dropped. */
    private static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> m = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<String, Object>();
        Object child = set(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i)); else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    /** Turns a value into tree form: String, Boolean, Long, Double leaves and maps; lists, arrays and bean properties become children. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            boolean whole = !(v instanceof Double || v instanceof Float) || (d == Math.rint(d) && Math.abs(d) < 9e15);
            return whole ? (Object) ((Number) v).longValue() : (Object) d;
        }
        if (v instanceof Character || v instanceof Enum) return v.toString();
        Map<String, Object> m = new HashMap<>();
        if (v instanceof Object[]) v = Arrays.asList((Object[]) v);
        if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) put(m, String.valueOf(i++), o);
        } else if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(m, String.valueOf(e.getKey()), e.getValue());
        } else {
            try {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                    if (p == 0 || n.length() == p || g.getParameterTypes().length > 0 || Modifier.isStatic(g.getModifiers())
                            || g.getReturnType() == void.class || n.equals("getClass")) continue;
                    put(m, Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), g.invoke(v));
                }
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) put(m, f.getName(), f.get(v));
                }
            } catch (Exception e) {
                throw new RuntimeException("Could not serialize " + v.getClass().getName() + ": " + e);
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void put(Map<String, Object> m, String key, Object value) {
        Object t = toTree(value);
        if (t != null) m.put(key, t);
    }
}
