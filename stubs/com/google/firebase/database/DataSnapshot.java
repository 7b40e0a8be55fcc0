/*
 * Stand-in for Firebase's DataSnapshot (see FirebaseDatabase): a node's value as it was when the
 * event was raised, with its children in the order of the query that read it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Query query;
    private final Object value;

    DataSnapshot(Query query, Object value) {
        this.query = query;
        this.value = value;
    }

    public String getKey() {
        return getRef().getKey();
    }

    public DatabaseReference getRef() {
        return query.getRef();
    }

    public Object getValue() {
        return FirebaseDatabase.toJava(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.toClass(value, valueType);
    }

    public boolean hasChild(String path) {
        // Takes one child name only; Firebase's hasChild also follows slash-separated paths to
        // deeper nodes.
        return value instanceof Map && ((Map<?, ?>) value).get(path) != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : query.order(value)) {
            children.add(new DataSnapshot(getRef().child(key), ((Map<?, ?>) value).get(key)));
        }
        return children;
    }
}
