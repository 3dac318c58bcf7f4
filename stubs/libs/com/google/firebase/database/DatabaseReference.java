// Stand-in for Firebase's DatabaseReference (see FirebaseDatabase): a path into the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, append(path, pathString));
    }

    public void setValue(Object value) {
        db.write(Collections.singletonMap(path, value));
    }

    /** Each key, which may be a "/" path, replaces that child; listeners hear of the whole update once. */
    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) writes.put(append(path, e.getKey()), e.getValue());
        db.write(writes);
    }

    public void removeValue() {
        setValue(null);
    }

    private static List<String> append(List<String> path, String pathString) {
        List<String> p = new ArrayList<>(path);
        for (String s : pathString.split("/")) if (!s.isEmpty()) p.add(s);
        return p;
    }
}
