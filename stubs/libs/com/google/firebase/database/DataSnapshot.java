// Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): an unchanging view of one node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    /** Leaves as String/Boolean/Long/Double, a node with only small non-negative integer keys as a List, others as Maps, none as null. */
    public Object getValue() {
        return convert(node);
    }

    private static Object convert(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = (Map<String, Object>) node;
        int max = -1;
        for (String k : m.keySet()) {
            if (!k.matches("0|[1-9][0-9]{0,8}")) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(convert(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), convert(e.getValue()));
        return out;
    }
}
