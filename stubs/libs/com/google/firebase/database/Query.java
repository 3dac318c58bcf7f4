// Stand-in for Firebase's Query (see FirebaseDatabase): listens to one node of the in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /** The order only matters to ordered reads, which the tree's List/Map values do not have. */
    public Query orderByChild(String child) {
        return new Query(db, path);
    }

    /** Called once with the current value, then after every change at or below this node. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(path, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(path, listener, true);
    }
}
